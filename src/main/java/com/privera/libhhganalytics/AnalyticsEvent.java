/*
 * Collects the parameters of one analytics event and sends it. The tracker creates the event with
 * the tracker's device already set. The add methods fill the params, creating each list or map on
 * first use. record() wraps the params in an Event, an EventRecord and a one-record EventBatch for
 * EventCache.processLedger. The user and session ids are read from the tracker when record() runs,
 * not when the event is built.
 */
package com.privera.libhhganalytics;

import com.privera.stream.model.CurrencyChange;
import com.privera.stream.model.Event;
import com.privera.stream.model.EventBatch;
import com.privera.stream.model.EventParams;
import com.privera.stream.model.EventRecord;
import com.privera.stream.model.Purchase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

/**
 * One event being built; record() stamps it and hands it to the event cache.
 */
public class AnalyticsEvent {

    private final AnalyticsTracker tracker;
    private final String name;
    final EventParams params = new EventParams();

    AnalyticsEvent(AnalyticsTracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
        params.setDevice(tracker.device);
    }

    public void addTransaction(String group, String name, int count, int totalValue) {
        CurrencyChange change = new CurrencyChange();
        change.setType(group);
        change.setName(name);
        change.setDelta(count);
        change.setBalance(totalValue);
        // Collections are created on the first add, so an event that never gets a transaction
        // leaves that field null.
        if (params.getTransactions() == null) {
            params.setTransactions(new ArrayList<CurrencyChange>());
        }
        params.getTransactions().add(change);
    }

    public void addPurchase(String sku, double price, String currency) {
        Purchase purchase = new Purchase();
        purchase.setBundle(sku);
        // BigDecimal.valueOf uses the double's shortest decimal string, so a price of 0.99 is sent
        // as 0.99, not as its binary expansion.
        purchase.setRevenue(BigDecimal.valueOf(price));
        purchase.setCurrency(currency);
        if (params.getPurchases() == null) {
            params.setPurchases(new ArrayList<Purchase>());
        }
        params.getPurchases().add(purchase);
    }

    public void addIntParameter(String key, int value) {
        if (params.getCustomNumberParams() == null) {
            params.setCustomNumberParams(new LinkedHashMap<String, BigDecimal>());
        }
        // A repeated key replaces its earlier value; the LinkedHashMap keeps the order in which
        // keys were first inserted.
        params.getCustomNumberParams().put(key, BigDecimal.valueOf(value));
    }

    public void addStringParameter(String key, String value) {
        if (params.getCustomStringParams() == null) {
            params.setCustomStringParams(new LinkedHashMap<String, String>());
        }
        params.getCustomStringParams().put(key, value);
    }

    /** Sends the event, as one record of the current user and session, through the event cache. */
    public void record() {
        Event event = new Event();
        event.setTime(BigDecimal.valueOf(System.currentTimeMillis()));
        event.setAppId(tracker.appId);
        event.setUserId(tracker.userId);
        event.setSessionId(tracker.sessionId);
        // Each call makes a fresh id, so recording the same event twice sends two records with
        // identical params but different ids.
        event.setEventId(UUID.randomUUID().toString());
        event.setName(name);
        event.setParams(params);
        EventRecord record = new EventRecord();
        record.setEvent(event);
        // Records are partitioned by session; the id is null until the tracker's startSession
        // runs.
        record.setPartitionKey(tracker.sessionId);
        // The cache empties the list it is given, so it must be a list of its own.
        List<EventRecord> records = new ArrayList<EventRecord>();
        records.add(record);
        EventBatch batch = new EventBatch();
        batch.setEvents(records);
        EventCache.processLedger(tracker.client, tracker.appId, batch);
    }
}
