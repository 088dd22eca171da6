/*
 * Tests how EventCache counts distinct events and days used, caches event batches, retries or
 * drops failed records and flushes to a stream. The stream is a lambda that records the event
 * times of each batch it gets into sent, then answers according to answer and failing. reset()
 * clears EventCache's static initialized and userData by reflection and applies a default config
 * before and after each test. ledger() wraps times in one EventBatch and hands it to
 * processLedger.
 */
package com.privera.libhhganalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.privera.engine.Engine;
import com.privera.stream.StreamClient;
import com.privera.stream.model.Event;
import com.privera.stream.model.EventBatch;
import com.privera.stream.model.EventRecord;
import com.privera.stream.model.PutRecordsResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class EventCacheTest {

    private static final long HOUR = 3600000L;
    /**
     * Noon UTC on day 20000 after the epoch, in milliseconds; the day tests add hours from here.
     */
    private static final long NOON = 20000 * 24 * HOUR + 12 * HOUR;

    private Context context;
    /** The times of the events in each batch the stream was sent. */
    private final List<List<Long>> sent = new ArrayList<>();
    /**
     * Event times whose records the stream marks as failed with an empty ShardId.
     */
    private final Set<Long> failing = new HashSet<>();
    /** ok, down (unreachable), null, short (one record too few) or noRecords. */
    private String answer = "ok";

    /**
     * Records each batch's times in sent before answering, so even a throwing or null answer
     * counts as a send.
     */
    private final StreamClient stream = (appId, batch) -> {
        List<Long> times = new ArrayList<>();
        for (EventRecord record : batch.getEvents()) {
            times.add(record.getEvent().getTime().longValue());
        }
        sent.add(times);
        if (answer.equals("down")) throw new ApiClientException("unreachable");
        if (answer.equals("null")) return null;
        JsonObject result = new JsonObject();
        JsonArray records = new JsonArray();
        for (Long time : times) {
            JsonObject entry = new JsonObject();
            entry.addProperty("ShardId", failing.contains(time) ? "" : "shard-1");
            records.add(entry);
        }
        if (answer.equals("short")) records.remove(0);
        if (!answer.equals("noRecords")) result.add("Records", records);
        // FailedRecordCount is the size of failing, not the number of failures in this batch.
        result.addProperty("FailedRecordCount", failing.size());
        return new Gson().fromJson(result, PutRecordsResult.class);
    };

    @Before
    public void setUp() throws Exception {
        Engine.clear();
        reset();
        context = RuntimeEnvironment.getApplication();
        EventCache.setApplicationContext(context);
    }

    @After
    public void tearDown() throws Exception {
        reset();
    }

    private static void reset() throws Exception {
        for (String name : new String[] {"initialized", "userData"}) {
            Field field = EventCache.class.getDeclaredField(name);
            field.setAccessible(true);
            // initialized goes back to false and userData to null, so the next call starts
            // EventCache over as a new process would.
            field.set(null, name.equals("initialized") ? false : null);
        }
        EventCache.applyConfig(new int[] {30, -1, 80, -1, -1, 1});
    }

    private void ledger(long... times) {
        List<EventRecord> records = new ArrayList<>();
        for (long time : times) {
            Event event = new Event();
            event.setTime(BigDecimal.valueOf(time));
            EventRecord record = new EventRecord();
            record.setEvent(event);
            records.add(record);
        }
        EventBatch batch = new EventBatch();
        batch.setEvents(records);
        EventCache.processLedger(stream, "app", batch);
    }

    private int daysUsed() throws Exception {
        // Reads the days-used counter that EventCache saves in the app's files directory.
        String json = new String(Files.readAllBytes(new File(context.getFilesDir(), "HeliosCacheUserData.json").toPath()));
        return JsonParser.parseString(json).getAsJsonObject().get("iDaysUsed").getAsInt();
    }

    @Test
    public void flushesOnceEnoughDistinctEventsAreCached() {
        // Only the first setting is given; with it at 3, the flush waits for a third distinct
        // event.
        EventCache.applyConfig(new int[] {3});
        ledger(NOON);
        ledger(NOON + 1000);
        ledger(NOON + 1500); // within a second of the last distinct one: not distinct
        assertTrue(sent.isEmpty());
        ledger(NOON + 2000);
        // The flushed batch still carries the event that did not count as distinct.
        assertEquals(Arrays.asList(Arrays.asList(NOON, NOON + 1000, NOON + 1500, NOON + 2000)), sent);
    }

    @Test
    public void earlyMorningEventsCountOnThePreviousDay() throws Exception {
        ledger(NOON);
        assertEquals(1, daysUsed());
        // 15 hours after noon is 03:00 the next day and still counts on day one; 17 hours after,
        // 05:00, counts as the second day.
        ledger(NOON + 15 * HOUR);
        assertEquals(1, daysUsed());
        ledger(NOON + 17 * HOUR);
        assertEquals(2, daysUsed());
    }

    @Test
    public void failedRecordsAreRetriedThenDiscarded() {
        failing.add(NOON + 1000);
        ledger(NOON, NOON + 1000);
        for (int i = 0; i < 8; i++) {
            EventCache.flushCache(stream, "app");
        }
        // Six sends in all, the last with only the failing event; the remaining flushes send
        // nothing once it is discarded.
        assertEquals(6, sent.size());
        assertEquals(Arrays.asList(NOON + 1000), sent.get(5));
        ledger(NOON + 2000); // no longer held back by the discarded event
        assertEquals(7, sent.size());
    }

    @Test
    public void flushSavesTheCountsForTheNextProcess() throws Exception {
        answer = "down";
        ledger(NOON);
        answer = "ok";
        EventCache.flushCache(stream, "app");
        // reset imitates a new process, so this flush result must come from what the earlier
        // successful flush saved.
        reset();
        assertEquals(0, EventCache.flushCache(stream, "app"));
    }

    @Test
    public void withoutAnyContextEventsAreStillSentAndFlushDoesNothing() throws Exception {
        Field field = EventCache.class.getDeclaredField("context");
        field.setAccessible(true);
        // EventCache's own context is cleared by reflection and the library's appContext set to
        // null; setUp gives EventCache a context again for the next test, and finally restores
        // appContext.
        field.set(null, null);
        Context appContext = LibHhgAnalytics.appContext;
        LibHhgAnalytics.appContext = null;
        try {
            ledger(NOON);
            // Without any context, the single event is sent at once.
            assertEquals(1, sent.size());
            reset();
            assertEquals(0, EventCache.flushCache(stream, "app"));
        } finally {
            LibHhgAnalytics.appContext = appContext;
        }
    }

    @Test
    public void nullAndMismatchedAnswersDropTheBatch() {
        for (String bad : new String[] {"null", "short", "noRecords"}) {
            answer = bad;
            ledger(NOON);
            EventCache.flushCache(stream, "app");
        }
        // One send per round: a null answer, a missing record list or a list one short drops the
        // batch rather than keeping it for the next flush.
        assertEquals(3, sent.size());
    }

    @Test
    public void unreachableStreamKeepsEventsUpToTheCacheSize() {
        answer = "down";
        for (int i = 0; i < 5; i++) ledger(NOON + i * 1000);
        answer = "ok";
        EventCache.flushCache(stream, "app");
        assertEquals(Arrays.asList(NOON, NOON + 1000, NOON + 2000, NOON + 3000, NOON + 4000), sent.get(sent.size() - 1));
        // The third setting drops from 80, which kept all five events, to 3.
        EventCache.applyConfig(new int[] {-1, -1, 3});
        answer = "down";
        for (int i = 5; i < 10; i++) ledger(NOON + i * 1000);
        answer = "ok";
        EventCache.flushCache(stream, "app");
        // Only the newest three of the five held events remain for this flush.
        assertEquals(Arrays.asList(NOON + 7000, NOON + 8000, NOON + 9000), sent.get(sent.size() - 1));
        EventCache.flushCache(stream, "app");
        assertEquals(12, sent.size());
    }
}
