/*
 * Parses one part from the server's JSON into final fields and into arrays of descriptions,
 * documents and parameters. It keeps the source object so the cache can write it back unchanged.
 * getShareText builds the text that is shared for the part.
 */
package com.jalriro;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A part as the parts server describes it; the JSON keys are named like the fields.
 */
public class Product {
    public final String name;
    public final int manufId;
    public final String manufName;
    public final Description[] descriptions;
    public final Document[] documents;
    public final Parameter[] parameters;
    // The object this product was read from, which ProductCache writes to its file.
    final JSONObject json;

    /**
     * A missing key or a value of the wrong type throws JSONException, so no half-built Product is
     * returned. An empty JSON array gives a zero-length array, not null.
     */
    public Product(JSONObject jo) throws JSONException {
        json = jo;
        name = jo.getString("name");
        manufId = jo.getInt("manufId");
        manufName = jo.getString("manufName");
        JSONArray ja = jo.getJSONArray("descriptions");
        descriptions = new Description[ja.length()];
        for (int i = 0; i < descriptions.length; i++) {
            JSONObject o = ja.getJSONObject(i);
            descriptions[i] = new Description(o.getInt("id"), o.getString("text"));
        }
        ja = jo.getJSONArray("documents");
        documents = new Document[ja.length()];
        for (int i = 0; i < documents.length; i++) {
            JSONObject o = ja.getJSONObject(i);
            documents[i] = new Document(o.getInt("id"), o.getString("url"));
        }
        ja = jo.getJSONArray("parameters");
        parameters = new Parameter[ja.length()];
        for (int i = 0; i < parameters.length; i++) {
            JSONObject o = ja.getJSONObject(i);
            parameters[i] = new Parameter(o.getString("name"), o.getString("value"));
        }
    }

    /**
     * The part number, its manufacturer and one datasheet link a line.
     */
    public String getShareText() {
        // Example: name P, maker M and documents with urls u1 and u2 give "P (M)\nu1\nu2". With no
        // documents only the first line is left.
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" (").append(manufName).append(')');
        for (Document doc : documents)
            sb.append('\n').append(doc.url);
        return sb.toString();
    }
}
