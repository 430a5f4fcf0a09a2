package tw.com.evsalin.balloonbopomo;

/**
 * What an item's move reports to its owner: a type code (its meaning is the item's own) and the
 * item's position at that moment.
 */
public class DrawableItemEvent {
    int type;
    int x;
    int y;

    public DrawableItemEvent(int type, int x, int y) {
        this.type = type;
        this.x = x;
        this.y = y;
    }
}
