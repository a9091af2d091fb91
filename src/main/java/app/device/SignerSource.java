package app.device;

import org.json.JSONArray;

/** The findings section of the report. */
public interface SignerSource {

    JSONArray info();
}
