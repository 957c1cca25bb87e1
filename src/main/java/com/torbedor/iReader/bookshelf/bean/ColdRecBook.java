/*
 * Plain fields filled from the cold-start reply: a status code, then a body whose books list holds
 * each book's id and name.
 */
package com.torbedor.iReader.bookshelf.bean;

import java.util.List;

/** The server's cold-start recommended book: {"code":0,"body":{"books":[{"id":..,"bookName":..}]}}. */
public class ColdRecBook {

    public int code;
    public Body body;

    public static class Body {
        public List<Book> books;
    }

    public static class Book {
        public int id;
        public String bookName;
    }
}
