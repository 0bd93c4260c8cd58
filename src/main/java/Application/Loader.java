/*
 * Parses a Caffe network file in protobuf text format into a NetParameter and keeps its layer list
 * and name for GUI. Any read or parse failure is printed and leaves the list null, which GUI
 * treats as nothing to load.
 */
package Application;

import caffe.Caffe;

import com.google.protobuf.TextFormat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class Loader {

    private List<Caffe.LayerParameter> ListofLayers;
    String name;

    public Loader(String path) {
        try {

            Caffe.NetParameter.Builder builder = Caffe.NetParameter.newBuilder();
            InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(path));
            // A malformed file makes merge throw ParseException, an IOException caught below.
            TextFormat.getParser().merge(inputStreamReader, builder);

            Caffe.NetParameter p = builder.build();
            ListofLayers = p.getLayerList();
            setName(p.getName());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Caffe.LayerParameter> getListofLayers() {
        return ListofLayers;
    }

}
