/*
 * Marks a board effect as done once its ability calls finish.
 */
package unnamed;

/**
 * A board effect that an ability finishes when its cooldown ends.
 */
public class Effect {
    public boolean finished;

    public void finish() {
        finished = true;
    }
}
