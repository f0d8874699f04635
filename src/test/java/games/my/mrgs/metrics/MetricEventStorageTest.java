/*
 * Checks that MetricEventStorage keeps added events in their order with their parameters, and that
 * readAndClear hands them out once. A second readAndClear gives an empty list, and the count drops
 * to zero.
 */
package games.my.mrgs.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricEventStorageTest {

    @Test
    public void readAndClearGivesTheEventsOnce() {
        Context context = RuntimeEnvironment.getApplication();
        MetricEventStorage storage = new MetricEventStorage(context);
        MetricEvent.Builder builder = MetricEvent.newEvent(7).setLevel(2);
        MetricEvent first = builder.build();
        // Building again with level 3 after first was built leaves first at level 2, as checked
        // below, so a built event does not follow later builder changes.
        builder.setLevel(3).build();
        storage.addEvent(first);
        storage.addEvent(MetricEvent.newEvent("code").build());
        assertEquals(2, storage.getCount());

        List<MetricEvent> events = storage.readAndClear();
        assertEquals(2, events.size());
        // A numeric event keeps its id under "metricId" and a named one keeps its code under
        // "metricCode".
        assertEquals(7, events.get(0).params.get("metricId"));
        assertEquals(2, events.get(0).params.get("level"));
        assertEquals("code", events.get(1).params.get("metricCode"));
        assertTrue(storage.readAndClear().isEmpty());
        assertEquals(0, storage.getCount());
    }
}
