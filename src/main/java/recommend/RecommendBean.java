package recommend;

import java.util.List;

/** Books the server recommends at a chapter's end, under a title. */
public class RecommendBean {
    public String title;
    public List<Book> books;

    public boolean hasData() {
        return books != null && !books.isEmpty();
    }

    public static class Book {
        public int id;
        public String name;
        public String author;
        public String desc;
        public String url;
    }
}
