/*
 * Runs a JavaFX editor for a Caffe network stored in protobuf text format. Open parses a file
 * through Loader and draws one LayerVis per layer in a scrollable pane, with lines to the layers
 * each one names as its first bottom. Clicking a layer shows its text in the right-hand text area.
 * The shared field lastLayer records which layer that text belongs to, and showInfo writes edits
 * back to it before switching. Undo puts the selected layer's originally loaded text back in the
 * text area, and Save flushes pending edits and writes every layer out as a text-format net.
 */
package Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class GUI extends Application {

    private BorderPane bp;
    private TextArea ta;
    private BorderPane rightPane;
    /**
     * Layer whose text is currently shown in the text area; edits reach it only when showInfo next
     * runs. Null until a layer is clicked.
     */
    private LayerVis lastLayer = null;
    /**
     * Layers of the loaded net in file order; Save writes them in this order and Load clears it.
     */
    private ArrayList<LayerVis> layers = new ArrayList<LayerVis>();
    private File f;
    /**
     * Folder of the last opened file, used as the starting folder of both dialogs; null at first,
     * so they open in the platform default folder.
     */
    private File lastDir;
    /**
     * Running tally of same-name pairs, reset for each load but not for each layer; see Load.
     */
    private int count;

    public static void main(String[] args) {
        launch(args);
    }

    public void start(Stage primaryStage) {
        bp = new BorderPane();
        rightPane = new BorderPane();
        ta = new TextArea();
        rightPane.setCenter(ta);
        bp.setRight(rightPane);

        Button uB = new Button("Undo");
        rightPane.setBottom(uB);

        Scene scene = new Scene(bp, 1280, 720);
        primaryStage.setScene(scene);

        MenuBar menuBar = new MenuBar();
        Menu file = new Menu("File");
        MenuItem itmOpen = new MenuItem("Open");
        MenuItem itmSave = new MenuItem("Save");
        MenuItem itmClose = new MenuItem("Close");
        file.getItems().addAll(itmOpen, itmSave, itmClose);
        menuBar.getMenus().addAll(file);
        bp.setTop(menuBar);

        //Event Handler
        uB.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override  // Override the handle method
            public void handle(MouseEvent ev) {
                // Only the text area changes here; the layer's own str takes the restored text
                // when showInfo next copies the text area back.
                revert(lastLayer);
            }
        });

        itmOpen.setOnAction(new EventHandler<ActionEvent>() {
            @Override  // Override the handle method
            public void handle(ActionEvent event) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialDirectory(lastDir);
                FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("TXT files",
                        "*.txt", "*.prototxt");
                fileChooser.getExtensionFilters().add(extensionFilter);
                f = fileChooser.showOpenDialog(null);
                // A cancelled dialog returns null, leaving lastDir and the current view untouched.
                if (f != null) {
                    lastDir = f.getParentFile();
                    Load(f.getAbsolutePath());

                }
            }
        });

        itmClose.setOnAction(new EventHandler<ActionEvent>() {
            @Override  // Override the handle method
            public void handle(ActionEvent event) {
                System.exit(0);
            }
        });

        itmSave.setOnAction(new EventHandler<ActionEvent>() {
            @Override  // Override the handle method
            public void handle(ActionEvent event) {
                FileChooser fileChooser = new FileChooser();
                fileChooser.setInitialDirectory(lastDir);
                FileChooser.ExtensionFilter extensionFilter = new FileChooser.ExtensionFilter("TXT files",
                        "*txt", "*prototxt");
                fileChooser.getExtensionFilters().add(extensionFilter);
                File file = fileChooser.showSaveDialog(null);

                // Copies pending edits from the text area into the selected layer before writing
                // so they are saved; this also runs when the dialog is cancelled.
                if (lastLayer != null) {
                    showInfo(lastLayer);
                }

                if (file != null) {
                    Save(file);
                }
            }
        });

        // Accelerator
        itmOpen.setAccelerator(
                new KeyCodeCombination(KeyCode.O, KeyCombination.CONTROL_DOWN));
        itmClose.setAccelerator(
                new KeyCodeCombination(KeyCode.X, KeyCombination.CONTROL_DOWN));
        itmSave.setAccelerator(
                new KeyCodeCombination(KeyCode.S, KeyCombination.CONTROL_DOWN));

        primaryStage.show();

    }

    /**
     * If parsing failed, Loader leaves its list null and the current view stays as it was. Lines
     * are drawn as each layer is added, so a layer connects only to layers already in the list,
     * itself included.
     */
    public void Load(String path) {
        Loader caffeModel = new Loader(path);
        if (caffeModel.getListofLayers() == null) {
            return;
        }
        Pane pane = new Pane();
        bp.setCenter(new ScrollPane(pane));
        layers.clear();
        count = 0;


        for (int i = 0; i < caffeModel.getListofLayers().size(); i++) {

            // Adds one for each later layer that shares this layer's name, and count is never
            // reset inside the loop. With names A, A, B, B it reads 1, 1, 2, 2, so the B layers
            // move to the right column because LayerVis shifts any layer whose count exceeds 1.
            for (int j = i + 1; j < caffeModel.getListofLayers().size(); j++) {
                if (caffeModel.getListofLayers().get(i).getName().equals(caffeModel.getListofLayers().get(j).getName())) {
                    count++;//Count if the name are the same
                }
            }

            LayerVis layerVis = new LayerVis(caffeModel.getListofLayers().get(i), i, count);

            layers.add(layerVis);

            pane.getChildren().add(layerVis);
            layerVis.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
                @Override  // Override the handle method
                public void handle(MouseEvent ev) {
                    showInfo(layerVis);
                }
            });

            // Layers with no bottom draw no line. The test is a substring match, so a bottom of
            // conv1 also links to a layer named conv10.
            if (layerVis.getBottom() != null) {
                for (LayerVis other : layers) {
                    if (other.getName().contains(layerVis.getBottom()) || other.getName().equals(layerVis.getBottom()))
                        pane.getChildren().add(line(layerVis, other));
                }
            }
        }
    }

    /**
     * Writes a name line holding the chosen file's name, then each layer's current text wrapped in
     * a layer block, the same format Loader parses. On an I/O error the stack trace is printed and
     * nothing else happens.
     */
    public void Save(File file) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("name: \"" + file.getName() + "\"\n");
            for (LayerVis layer : layers) {
                stringBuilder.append("layer {\n" + layer.getStr() + "}\n");
            }
            FileWriter fw = new FileWriter(file);
            fw.write(stringBuilder.toString());
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the two layers' circle centers.
     */
    private Line line(LayerVis l1, LayerVis l2) {
        return new Line(l1.getxCenter(), l1.getyCenter(), l2.getxCenter(), l2.getyCenter());
    }

    private void revert(LayerVis layer) {
        ta.setText(layer.getRevert());
    }

    /**
     * The outgoing layer's text is stored before lastLayer changes; reversing the order would copy
     * it into the new layer and lose the old layer's edits.
     */
    private void showInfo(LayerVis layer) {
        if (lastLayer != null) {
            lastLayer.setStr(ta.getText());
        }

        lastLayer = layer;
        ta.setText(layer.getStr());
    }
}
