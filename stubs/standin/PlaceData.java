// Stand-in support (no real API): the place data, class-path file "places.json" (stubs/places.json), that the Places and Google web API stand-ins serve.
package standin;

import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * One place of the data file. The file is a JSON array of objects with "place_id", "name",
 * "address", "type" ("city" or "address"), "lat", "lng" (degrees) and "time_zone_id" (IANA).
 * It is read on first use.
 * As a prediction, a place's description is its address.
 */
public final class PlaceData implements Place, AutocompletePrediction {

    private static final String RESOURCE = "/places.json";
    private static List<PlaceData> sPlaces;

    @SerializedName("place_id") private String mPlaceId;
    @SerializedName("name") private String mName;
    @SerializedName("address") private String mAddress;
    @SerializedName("type") private String mType;
    @SerializedName("lat") private double mLat;
    @SerializedName("lng") private double mLng;
    @SerializedName("time_zone_id") private String mTimeZoneId;

    private PlaceData() {
    }

    /**
     * Every place of the file, in order.
     */
    public static synchronized List<PlaceData> all() {
        if (sPlaces == null) {
            InputStream in = PlaceData.class.getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " is not on the class path");
            }
            PlaceData[] places = new Gson().fromJson(
                    new InputStreamReader(in, StandardCharsets.UTF_8), PlaceData[].class);
            sPlaces = new ArrayList<>(Arrays.asList(places));
        }
        return new ArrayList<>(sPlaces);
    }

    /**
     * @return the place with this id, or null.
     */
    public static PlaceData byId(String placeId) {
        for (PlaceData place : all()) {
            if (place.mPlaceId.equals(placeId)) {
                return place;
            }
        }
        return null;
    }

    /**
     * The places, in order, where every word of the query starts a word of the name or address
     * (case and accents ignored; words are runs of letters and digits). An empty query matches
     * none.
     */
    public static List<PlaceData> search(String query) {
        List<String> wanted = words(query);
        List<PlaceData> found = new ArrayList<>();
        if (wanted.isEmpty()) {
            return found;
        }
        for (PlaceData place : all()) {
            List<String> have = words(place.mName + " " + place.mAddress);
            boolean matches = true;
            for (String word : wanted) {
                boolean started = false;
                for (String candidate : have) {
                    if (candidate.startsWith(word)) {
                        started = true;
                        break;
                    }
                }
                if (!started) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                found.add(place);
            }
        }
        return found;
    }

    private static List<String> words(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>();
        for (String word : plain.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    @Override
    public String getId() {
        return mPlaceId;
    }

    @Override
    public String getPlaceId() {
        return mPlaceId;
    }

    @Override
    public String getAddress() {
        return mAddress;
    }

    @Override
    public String getDescription() {
        return mAddress;
    }

    /**
     * @return "city" or "address".
     */
    public String getType() {
        return mType;
    }

    @Override
    public LatLng getLatLng() {
        return new LatLng(mLat, mLng);
    }

    public String getTimeZoneId() {
        return mTimeZoneId;
    }
}
