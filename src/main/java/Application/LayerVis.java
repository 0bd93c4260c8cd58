/*
 * Draws one network layer as a colored circle with a name and type label. It keeps two copies of
 * the layer's text-format description: str, which GUI edits, and revert, the text as loaded, which
 * Undo shows again. The circle color comes from the static colors table keyed by layer type. GUI
 * reads the center coordinates to draw connecting lines.
 */
package Application;

import caffe.Caffe;

import java.util.HashMap;
import java.util.Map;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

public class LayerVis extends Group {

    /**
     * A layer type not listed here yields null, which is passed on as the circle color.
     */
    private static final Map<String, Color> colors = new HashMap<>();

    static {
        colors.put("ImageData", Color.RED);
        colors.put("Data", Color.RED);
        colors.put("Convolution", Color.BLUE);
        colors.put("ReLU", Color.GOLD);
        colors.put("Pooling", Color.GREEN);
        colors.put("LRN", Color.PURPLE);
        colors.put("InnerProduct", Color.BROWN);
        colors.put("SoftmaxWithLoss", Color.PINK);
        colors.put("Softmax", Color.GRAY);
        colors.put("Concat", Color.INDIGO);
        colors.put("Accuracy",Color.MAROON);
        colors.put("Dropout",Color.CYAN);
    }

    private Caffe.LayerParameter layer;
    private int xCenter, yCenter;
    /**
     * Current, possibly edited text that Save writes.
     */
    String str;
    /**
     * Text as loaded, set in the constructor.
     */
    String revert;


    public LayerVis(Caffe.LayerParameter layer, int order, int count) {
        this.layer = layer;
        setStr(layer.toString());
        setRevert(str);

        // Rows are 60 pixels apart starting at 50, so order 3 gets y 230; a count above 1 puts the
        // layer in the column at x 410, otherwise x 50.
        if (count > 1) {
            setyCenter(50 + 60 * order);
            setxCenter(410);
        } else {
            setyCenter(50 + 60 * order);
            setxCenter(50);
        }

         int radius = 25;

        CircleWithShadow cir = new CircleWithShadow(xCenter,yCenter, radius, colors.get(layer.getType()));
        getChildren().addAll(cir);
        // The label starts 50 pixels right of the center, 25 past the edge of the circle of radius
        // 25.
        getChildren().add(new Text(xCenter + 50,yCenter,
                layer.getName() + " (" + layer.getType() + ")"));



    }

    public String getStr() {
        return str;
    }

    /**
     * Returns the stored value so callers can chain it.
     */
    public String setStr(String str) {
        this.str = str;
        return str;
    }


    public String getRevert() {
        return revert;
    }

    public void setRevert(String revert) {
        this.revert = revert;
    }

    public int getyCenter() {
        return yCenter;
    }

    public void setyCenter(int yCenter) {
        this.yCenter = yCenter;
    }

    public int getxCenter() {
        return xCenter;
    }

    public void setxCenter(int xCenter) {
        this.xCenter = xCenter;
    }

    public String getName(){
        return layer.getName();
    }

    /**
     * Only the first bottom is used, so a layer with several inputs is linked through just one;
     * returns null when the layer lists none.
     */
    public String getBottom(){
        if (layer.getBottomList().size() >0)
            return layer.getBottomList().get(0);
        else
            return null;
    }
}
