// Stand-in for the XmlToJson library (not served by any registry): turns an XML document into
// JSON. An element becomes an object of its attributes and children, its text goes under
// "content" when it also has attributes or children (else the element is just its text),
// repeated children form an array, and a path given to forceList is always an array.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;

public class XmlToJson {

    private final JSONObject json;

    private XmlToJson(JSONObject json) {
        this.json = json;
    }

    public JSONObject toJson() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    public static class Builder {

        private final XmlPullParser parser = Xml.newPullParser();
        private final Set<String> forcedLists = new HashSet<>();

        /** encoding may be null: the parser then detects it. */
        public Builder(InputStream inputStream, String encoding) {
            try {
                parser.setInput(inputStream, encoding);
            } catch (XmlPullParserException e) {
                throw new IllegalArgumentException(e);
            }
        }

        public Builder(String xml) {
            try {
                parser.setInput(new StringReader(xml));
            } catch (XmlPullParserException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** path is the element names from the root, e.g. "/files/file". */
        public Builder forceList(String path) {
            forcedLists.add(path);
            return this;
        }

        public XmlToJson build() {
            try {
                JSONObject root = new JSONObject();
                parser.nextTag();
                String name = parser.getName();
                add(root, name, "/" + name, element("/" + name));
                return new XmlToJson(root);
            } catch (XmlPullParserException | IOException | JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }

        /** Reads the element the parser is on, up to its end tag. */
        private Object element(String path) throws XmlPullParserException, IOException, JSONException {
            JSONObject object = new JSONObject();
            for (int i = 0; i < parser.getAttributeCount(); i++) {
                object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
            }
            StringBuilder text = new StringBuilder();
            int event;
            while ((event = parser.next()) != XmlPullParser.END_TAG) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    add(object, name, path + "/" + name, element(path + "/" + name));
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                }
            }
            String content = text.toString().trim();
            if (object.length() == 0) {
                return content;
            }
            if (!content.isEmpty()) {
                object.put("content", content);
            }
            return object;
        }

        private void add(JSONObject parent, String name, String path, Object value) throws JSONException {
            Object old = parent.opt(name);
            if (old instanceof JSONArray) {
                ((JSONArray) old).put(value);
            } else if (old != null) {
                parent.put(name, new JSONArray().put(old).put(value));
            } else if (forcedLists.contains(path)) {
                parent.put(name, new JSONArray().put(value));
            } else {
                parent.put(name, value);
            }
        }
    }
}
