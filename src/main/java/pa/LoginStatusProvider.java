package pa;

/** A page that may show a login tip over itself. */
public interface LoginStatusProvider {
    boolean isShowingLoginTip();
}
