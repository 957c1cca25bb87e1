package tracking;

/** An event that names where on screen it happened. */
public interface PositionProvider {

    String getPosition();
}
