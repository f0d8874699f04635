package games.my.mrgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MRGSMapTest {

    @Test
    public void nestedValuesGiveJsonTextAndWrappedReads() throws Exception {
        LinkedHashMap<Object, Object> inner = new LinkedHashMap<>();
        inner.put("b", "x");
        ArrayList<Object> list = new ArrayList<>(Arrays.asList(1, "two"));
        MRGSMap map = new MRGSMap("a", inner).addObject("list", list).addObject("skipped", null);

        JSONObject json = new JSONObject(map.asJsonString());
        assertEquals("x", json.getJSONObject("a").getString("b"));
        assertEquals("two", json.getJSONArray("list").getString(1));
        assertTrue(json.isNull("skipped") && !json.has("skipped"));

        Object wrapped = map.get("a");
        assertTrue(wrapped instanceof MRGSMap);
        ((MRGSMap) wrapped).put("b", "changed");
        assertEquals("x", inner.get("b"));
        assertTrue(map.get("list") instanceof MRGSList);
        assertNotSame(list, map.get("list"));
        assertEquals("d", map.get("missing", "d"));
    }

    @Test
    public void getFromPathStopsAtTheFirstValueThatIsNotAMap() {
        LinkedHashMap<Object, Object> inner = new LinkedHashMap<>();
        inner.put("b", 5);
        MRGSMap map = new MRGSMap("a", inner).addObject("s", "x");

        assertEquals(5, map.getFromPath("a", "b"));
        assertEquals("x", map.getFromPath("s", "b"));
        assertNull(map.getFromPath("none", "b"));
    }

    @Test
    public void mapOfNeedsAnEvenCount() {
        assertNull(MRGSMap.mapOf("a", 1, "b"));
        assertEquals(2, MRGSMap.mapOf("a", 1, "a", 2).get("a"));
    }

    @Test
    public void errorComesBackFromAParcel() {
        MRGSError error = new MRGSError("domain", 7, "text");
        Parcel parcel = Parcel.obtain();
        error.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        MRGSError read = MRGSError.CREATOR.createFromParcel(parcel);
        assertEquals("domain", read.getDomain());
        assertEquals(7, read.getErrorCode());
        assertEquals("text", read.getErrorText());
        parcel.recycle();
    }
}
