/*
 * Drives the GUI through TestFX to check its behaviour: start builds a fresh GUI on the test
 * stage, and the helpers write prototxt into a per-test temporary folder and load it on the JavaFX
 * thread. They also find the drawn LayerVis nodes in top-to-bottom order, click beside a layer's
 * circle, and rewrite the text area. The tests cover the window and menu setup, drawing and
 * replacing a net, keeping an edit when the selection changes, undo, and saving a net that then
 * loads again.
 */
package Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.geometry.Point2D;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCombination;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.testfx.framework.junit5.ApplicationTest;

class GUITest extends ApplicationTest {

    /**
     * Three chained layers, of which conv1 and relu1 each name a bottom, so two connecting lines
     * are expected; relu1 uses conv1 as both bottom and top.
     */
    private static final String NET = "name: \"Net\"\n"
            + "layer { name: \"data\" type: \"Data\" top: \"data\" }\n"
            + "layer { name: \"conv1\" type: \"Convolution\" bottom: \"data\" top: \"conv1\""
            + " convolution_param { num_output: 20 } }\n"
            + "layer { name: \"relu1\" type: \"ReLU\" bottom: \"conv1\" top: \"conv1\" }\n";

    /**
     * JUnit gives each test its own empty folder, so files written by one test never reach
     * another.
     */
    @TempDir
    Path dir;
    private GUI gui;

    @Override
    public void start(Stage stage) {
        gui = new GUI();
        gui.start(stage);
    }

    /**
     * The file is written before Load, and interact runs Load on the JavaFX thread because it
     * changes the scene graph.
     */
    private void load(Path file, String text) throws Exception {
        Files.writeString(file, text);
        interact(() -> gui.Load(file.toString()));
    }

    /**
     * Sorting by vertical centre makes list order match drawing order; subtracting ints is fine
     * for these small screen coordinates.
     */
    private List<LayerVis> layers() {
        return lookup(n -> n instanceof LayerVis).queryAllAs(LayerVis.class).stream()
                .sorted((a, b) -> a.getyCenter() - b.getyCenter()).collect(Collectors.toList());
    }

    private LayerVis layer(String name) {
        return lookup(n -> n instanceof LayerVis && ((LayerVis) n).getName().equals(name)).query();
    }

    private void click(String name) {
        // beside the circle's centre, where the lines between layers run
        clickOn(point(layer(name).getChildren().get(0)).atOffset(new Point2D(10, 0)));
    }

    private TextArea text() {
        return lookup(".text-area").queryAs(TextArea.class);
    }

    /**
     * String.replace swaps every match, so the from text should occur only where the edit is
     * meant.
     */
    private void edit(String from, String to) {
        interact(() -> text().setText(text().getText().replace(from, to)));
    }

    @Test
    void startShowsFileMenuAndTextAreaWithUndo() {
        assertEquals(1280, text().getScene().getWidth());
        assertEquals(720, text().getScene().getHeight());
        Menu file = lookup(".menu-bar").queryAs(MenuBar.class).getMenus().get(0);
        assertEquals("File", file.getText());
        String[][] items = {{"Open", "Ctrl+O"}, {"Save", "Ctrl+S"}, {"Close", "Ctrl+X"}};
        for (int i = 0; i < items.length; i++) {
            MenuItem item = file.getItems().get(i);
            assertEquals(items[i][0], item.getText());
            assertEquals(KeyCombination.keyCombination(items[i][1]), item.getAccelerator());
        }
        // Looks the button up by its shown text.
        assertTrue(lookup("Undo").tryQuery().isPresent());
    }

    @Test
    void loadDrawsEachLayerWithLinesToItsBottomAndAnotherLoadShowsItsNetAlone() throws Exception {
        load(dir.resolve("a.prototxt"), NET);
        List<LayerVis> layers = layers();
        assertEquals(List.of("data (Data)", "conv1 (Convolution)", "relu1 (ReLU)"),
                layers.stream().map(l -> ((Text) l.getChildren().get(1)).getText()).collect(Collectors.toList()));
        // Centres step down by 60 from 50, giving 50, 110 and 170 for the three layers.
        assertEquals(List.of(50, 110, 170), layers.stream().map(LayerVis::getyCenter).collect(Collectors.toList()));
        assertEquals(Color.BLUE, ((Circle) layers.get(1).getChildren().get(0)).getFill());
        // One line for conv1 to data and one for relu1 to conv1.
        assertEquals(2, lookup(n -> n instanceof Line).queryAll().size());
        assertTrue(lookup(".menu-bar").tryQuery().isPresent());

        // The bottom conv1 is not in this net, so no line is expected, and seeing only pool shows
        // the earlier layers were removed.
        load(dir.resolve("b.prototxt"), "layer { name: \"pool\" type: \"Pooling\" bottom: \"conv1\" }\n");
        assertEquals(List.of("pool"), layers().stream().map(LayerVis::getName).collect(Collectors.toList()));
        assertEquals(0, lookup(n -> n instanceof Line).queryAll().size());

        // A malformed file and a missing file must both leave the last good net on screen.
        load(dir.resolve("bad.prototxt"), "layer { name: \"data\"\n");
        interact(() -> gui.Load(dir.resolve("missing.prototxt").toString()));
        assertEquals(List.of("pool"), layers().stream().map(LayerVis::getName).collect(Collectors.toList()));
    }

    @Test
    void clickShowsLayerTextAndClickingAnotherKeepsTheEdit() throws Exception {
        load(dir.resolve("a.prototxt"), NET);
        click("conv1");
        assertTrue(text().getText().contains("num_output: 20"));
        edit("20", "30");
        // Selecting another layer is the step that stores the edited text back into conv1, checked
        // below through getStr.
        click("data");
        assertTrue(text().getText().contains("name: \"data\""));
        assertTrue(layer("conv1").getStr().contains("num_output: 30"));
    }

    @Test
    void undoShowsTheSelectedLayerAsLoaded() throws Exception {
        load(dir.resolve("a.prototxt"), NET);
        click("conv1");
        edit("20", "30");
        clickOn("Undo");
        assertTrue(text().getText().contains("num_output: 20"));
    }

    @Test
    void saveWritesTheEditedNetThatLoadsAgain() throws Exception {
        load(dir.resolve("a.prototxt"), NET);
        click("conv1");
        edit("20", "30");
        click("data");
        Path out = dir.resolve("out.prototxt");
        interact(() -> gui.Save(out.toFile()));
        String saved = Files.readString(out);
        // The saved net takes the output file's name instead of the loaded name Net.
        assertTrue(saved.startsWith("name: \"out.prototxt\"\nlayer {\n"));
        // Splitting on the layer opener yields one more piece than its count, so subtracting one
        // counts the saved layers.
        assertEquals(3, saved.split("layer \\{").length - 1);

        interact(() -> gui.Load(out.toString()));
        assertEquals(List.of("data", "conv1", "relu1"),
                layers().stream().map(LayerVis::getName).collect(Collectors.toList()));
        assertTrue(layer("conv1").getStr().contains("num_output: 30"));
    }
}
