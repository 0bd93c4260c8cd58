/*
 * Draws a circle with the given centre, radius and fill, adding a default JavaFX drop shadow.
 */
package Application;

import javafx.scene.effect.DropShadow;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

public class CircleWithShadow extends Circle {

    public CircleWithShadow(double centerX, double centerY, double radius, Color fill) {
        super(centerX, centerY, radius, fill);
        setEffect(new DropShadow());
    }
}
