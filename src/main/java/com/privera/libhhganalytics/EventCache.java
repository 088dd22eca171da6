package com.privera.libhhganalytics;

import android.content.Context;

import com.amazonaws.mobileconnectors.apigateway.ApiClientException;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.privera.stream.StreamClient;
import com.privera.stream.model.EventBatch;
import com.privera.stream.model.EventRecord;
import com.privera.stream.model.PutRecordsResult;
import com.privera.stream.model.PutRecordsResultEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

class EventCache {

    private static final Logger logger = Logger.getLogger(EventCache.class.getName());
    private static String cacheFileName = "HeliosEventCache.json";
    private static String userDataFileName = "HeliosCacheUserData.json";
    private static int flushThreshold = 30;
    private static int maxCacheSize = 80;
    private static boolean persistenceEnabled = true;
    private static boolean initialized = false;
    private static Context context = null;
    private static boolean contextSet = false;
    private static Gson gson;
    /**
     * Persisted counters, written to and read from userDataFileName with Gson. The "i..." JSON
     * keys are the on-disk names, so renaming them would orphan existing saved data.
     */
    private static class UserData {

        @SerializedName("iPendingEventsTotal")
        private int pendingEventsTotal ;
        @SerializedName("iPendingEventsDistinct")
        private int pendingEventsDistinct ;
        @SerializedName("iPendingEventsFailed")
        private int pendingEventsFailed ;
        @SerializedName("iFailedEventRetries")
        private int failedEventRetries ;
        @SerializedName("iLastEvent")
        private BigDecimal lastEvent ;
        @SerializedName("iDaysUsed")
        private int daysUsed ;
        @SerializedName("iPercentUsedPerDay")
        private int percentUsedPerDay ;
        @SerializedName("iUsedPerDayCounter")
        private int usedPerDayCounter ;
        @SerializedName("iLastDayUsed")
        private BigDecimal lastDayUsed ;
        @SerializedName("iErrorUnknown")
        private int errorUnknown ;
        @SerializedName("iErrorNullResponse")
        private int errorNullResponse ;
        @SerializedName("iErrorInvalidResponseCount")
        private int errorInvalidResponseCount ;
        @SerializedName("iErrorHttpFailedConnected")
        private int errorHttpFailedConnected ;
        @SerializedName("iWarningHttpFailed")
        private int warningHttpFailed ;
        @SerializedName("iErrorTransactionFailure")
        private int errorTransactionFailure ;
        @SerializedName("iTransactionSuccessCount")
        private int transactionSuccessCount ;
        @SerializedName("iErrorSingleRecordFailure")
        private int errorSingleRecordFailure ;
        @SerializedName("iRecordSuccessCount")
        private int recordSuccessCount ;
        @SerializedName("iRecordsDropped")
        private int recordsDropped ;

        private UserData() {
            pendingEventsTotal=0;
            pendingEventsDistinct=0;
            pendingEventsFailed=0;
            // -1 means "no retry counted yet". The discard check in sendLedger fires once this
            // reaches 5, which takes six increments from -1.
            failedEventRetries=-1;
            lastEvent=null;
            daysUsed=0;
            percentUsedPerDay=0;
            usedPerDayCounter=0;
            lastDayUsed=null;
            errorUnknown=0;
            errorNullResponse=0;
            errorInvalidResponseCount=0;
            errorHttpFailedConnected=0;
            warningHttpFailed=0;
            errorTransactionFailure=0;
            transactionSuccessCount=0;
            errorSingleRecordFailure=0;
            recordSuccessCount=0;
            recordsDropped=0;
        }
    }

    private static UserData userData;

    /**
     * Sets the application context.
     *
     * @param ctx an Android Context
     */
    static void setApplicationContext(Context ctx) {
        logger.log(Level.INFO, "Setting application context.");
        context = ctx;
        contextSet = true;
    }

    /**
     * Applies config values; -1 leaves a setting unchanged.
     *
     * @param serverConfig config values.
     */
    static void applyConfig(int serverConfig[]) {
        // A value of -1 at any index leaves that setting unchanged. Index 0 is the flush
        // threshold, 2 the maximum cache size and 5 the persistence flag. An array shorter than an
        // index simply skips that setting.
        if (serverConfig != null) {
            //Events before a flush
            if (1 <= serverConfig.length) {
                if (-1 != serverConfig[0]) {
                    flushThreshold = serverConfig[0];
                }
            }
            //Limit Event Cache Size
            if (3 <= serverConfig.length) {
                if (-1 != serverConfig[2]) {
                    maxCacheSize = serverConfig[2];
                }
            }
            //Enable Local Persistence
            if (6 <= serverConfig.length) {
                if (-1 != serverConfig[5]) {
                    persistenceEnabled = 0 != serverConfig[5];
                }
            }
        }
    }

    /**
     * Initialize any cache and user data system settings, then pull in
     * previously persisted settings, if enabled.
     *
     * @return success or failure indicator.
     */
    static int initialize() {
        // Runs only once. Callers invoke it on every ledger and flush, so later calls return 0
        // straight away.
        if (initialized) { return 0; }

        gson = new GsonBuilder().create();

        // Falls back to the library's app context when none was set. A missing context logs SEVERE
        // only if setApplicationContext had been called, and WARNING otherwise.
        if ((persistenceEnabled) && (null == context)) {
            context = LibHhgAnalytics.getAppContext();
            if (null == context) {
                if (contextSet) {
                    logger.log(Level.SEVERE, "Error: initialize() has no context.");
                } else {
                    logger.log(Level.WARNING, "Warning: initialize() has no context.");
                }
                return -1;
            }
        }

        if (persistenceEnabled) {
            FileInputStream userDataFile = null;
            InputStreamReader userDataFileReader = null;
            BufferedReader bufferedReader = null;
            StringBuilder sb = new StringBuilder();
            try {
                userDataFile = context.openFileInput(userDataFileName);
                userDataFileReader = new InputStreamReader(userDataFile);
                bufferedReader = new BufferedReader(userDataFileReader);
                String curStr = null;
                while ((curStr = bufferedReader.readLine()) != null) {
                    sb.append(curStr);
                }
                // Gson returns null for an empty file, which is then handled by the reset below.
                userData = gson.fromJson(sb.toString(), UserData.class);
            } catch (IOException f) {
                // A missing file means a first run, so a fresh record is created and saved. Any
                // other read error aborts initialization.
                if (f instanceof FileNotFoundException) {
                    if (resetUserData() < 0) {
                        logger.log(Level.SEVERE, "Error in initialize().  Unable to create user data in "+userDataFileName);
                        return -1;
                    }
                } else {
                    logger.log(Level.SEVERE, "Exception in initialize() reading user data from "+userDataFileName);
                    f.printStackTrace();
                    return -1;
                }
            } catch (JsonSyntaxException e) {
                logger.log(Level.SEVERE, "Exception in initialize().  Invalid JSON format: "+ sb.toString());
                e.printStackTrace();
                //Recover by deleting the user data file
                if (!((new File(context.getFilesDir(), userDataFileName)).delete())) {
                    logger.log(Level.SEVERE, "Recovery in initialize().  Failed to delete: "+ userDataFileName);
                }
                return -1;
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException g) {
                        logger.log(Level.WARNING, "Exception in initialize() closing buffer reader.");
                        g.printStackTrace();
                    }
                }
                if (userDataFileReader != null) {
                    try {
                        userDataFileReader.close();
                    } catch (IOException g) {
                        logger.log(Level.WARNING, "Exception in initialize() closing stream reader.");
                        g.printStackTrace();
                    }
                }
                if (userDataFile != null) {
                    try {
                        userDataFile.close();
                    } catch (IOException g) {
                        logger.log(Level.WARNING, "Exception in initialize() closing file.");
                        g.printStackTrace();
                    }
                }
            }
        }

        //If user data is null, we assume this is a first run on the local system
        //and we should establish our baseline data record now.
        if ((null == userData || (null == userData.lastEvent) || (null == userData.lastDayUsed))
                && (resetUserData() < 0)) {
            logger.log(Level.SEVERE, "Error in initialize() validation.  Unable to create user data in "+userDataFileName);
            return -1;
        }

        initialized = true;
        logger.log(Level.INFO, "EventCache initialized from user data: "+userDataFileName);

        return 0;
    }

    /**
     * Records a ledger of events against the user data, then either saves it
     * to the local cache or flushes the cache and sends all pending events.
     *
     * Events that fail to send are kept to be retried later, and the
     * errors are counted in the user data.
     *
     * @param streamClient the API client.
     * @param streamName the stream name.
     * @param eventBatch a list of events.
     * @return success or failure indicator.
     */
    static int processLedger(StreamClient streamClient, String streamName, EventBatch eventBatch) {
        EventBatch ledger;
        List<EventRecord> events;
        boolean bFlushBuffer = false;
        int rc = 0;

        events = getEvents(eventBatch);

        //On the first call, read the user data from disk.
        if (0 != initialize()) {
            bFlushBuffer = true;
            logger.log(Level.SEVERE, "Error: Failed to read user data from "+userDataFileName);
            resetUserData();
        }

        logger.log(Level.INFO, "Processing ledger: "+events.size()+" events.");

        //Now record this event ledger against our user data.
        //First check day by day usage.
        //Also check for a new day and record date.
        //We assume that early morning events are really part of the previous day of usage.
        BigDecimal thisDay, nextDay, millisInDay, millisInHour, timeSinceLastEvent;

        //Check user usage for the # of days this app has been used
        for (EventRecord i : events) {
            BigDecimal millis = i.getEvent().getTime();

            //Calculate the day this event occurred
            try {
                // Whole UTC day number of the event. For example, 172800000 ms divided by 86400000
                // gives day 2.
                thisDay = millis.divide(new BigDecimal(86400000), RoundingMode.DOWN);
            } catch (ArithmeticException e) {
                thisDay = userData.lastDayUsed;
                e.printStackTrace();
            }

            //check for an early morning event within 4 hours of the next day
            try {
                // The day right after the last day of use. Only an event on exactly that day can
                // count as early morning.
                nextDay = userData.lastDayUsed.add(BigDecimal.ONE);
            } catch (ArithmeticException e) {
                e.printStackTrace();
                nextDay = thisDay;
            }
            if (thisDay.equals(nextDay)) {
                //Calculate time of day (millis remaining) and turn remainder into
                //hour of day
                try {
                    // Milliseconds into the UTC day. For example, 12600000 ms gives 3 hours after
                    // the division below, with 3.5 rounded down.
                    millisInDay = millis.remainder(new BigDecimal(86400000),
                            new MathContext(8, RoundingMode.DOWN));
                } catch (ArithmeticException e) {
                    millisInDay = BigDecimal.ZERO;
                    e.printStackTrace();
                }
                try {
                    millisInHour = millisInDay.divide(new BigDecimal(3600000), RoundingMode.DOWN);
                } catch (ArithmeticException e) {
                    millisInHour = new BigDecimal(24);
                    e.printStackTrace();
                }
                // A negative compareTo means the hour is less than 4. Such events between 00:00
                // and 03:59 UTC are counted on the previous day of use.
                if (0 > millisInHour.compareTo(new BigDecimal(4))) {
                    logger.log(Level.INFO, "Early morning event.");
                    //early morning event, consider this the same day as last used.
                    thisDay = userData.lastDayUsed;
                }
            }

            if (!userData.lastDayUsed.equals(thisDay)) {
                //just used this app on a new day
                logger.log(Level.INFO, "App used on a new day.");
                BigDecimal daysOld;
                int iDaysOld;

                try {
                    // Gap in days since the last day of use, such as 3 for days 5 and 8. It falls
                    // back to 1 if it cannot be computed or is not an exact int.
                    daysOld = thisDay.subtract(userData.lastDayUsed, new MathContext(8, RoundingMode.DOWN));
                } catch (ArithmeticException e) {
                    daysOld = BigDecimal.ONE;
                    e.printStackTrace();
                }
                try {
                    iDaysOld = daysOld.intValueExact();
                } catch (ArithmeticException e) {
                    iDaysOld = 1;
                    e.printStackTrace();
                }

                //update app % usage
                if (0 == userData.usedPerDayCounter) {
                    //first time, just note that we used it
                    userData.percentUsedPerDay = 100;
                } else {
                    userData.percentUsedPerDay += ((1/iDaysOld) / userData.usedPerDayCounter);
                }
                //update the days this app was used counter
                userData.usedPerDayCounter++;
                userData.daysUsed++;
                //Save last day used.
                userData.lastDayUsed = thisDay;
            }

            //count a total event
            userData.pendingEventsTotal++;

            //Check for a time gap to indicate a new session and count distinct events
            try {
                timeSinceLastEvent = millis.subtract(userData.lastEvent, new MathContext(8, RoundingMode.DOWN));
            } catch (ArithmeticException e) {
                timeSinceLastEvent = BigDecimal.ZERO;
                e.printStackTrace();
            }

            // An event counts as distinct when more than 10 non-distinct events have piled up,
            // when the clock went backwards, or when at least 1000 ms have passed since the last
            // distinct event. Only distinct events move lastEvent.
            if ((10 < (userData.pendingEventsTotal - userData.pendingEventsDistinct))
                    || (0 > (timeSinceLastEvent.compareTo(BigDecimal.ZERO)))
                    || (0 <= (timeSinceLastEvent.compareTo(new BigDecimal(1000))))
                    ) {
                //too many events since the last distinct one, or negative time difference,
                //or at least one second difference.
                userData.pendingEventsDistinct++;
                userData.lastEvent = millis;
            }
        }

        //Next, decide to save the current ledger to local cache, or go ahead and flush the cache.
        if (!persistenceEnabled) {
            bFlushBuffer = true;
        }

        int iTemp;
        if (!bFlushBuffer) {
            //Calculate our event reporting threshold; during the first days
            //of use, report after every event.
            iTemp = flushThreshold;
            // During the first 10 days of use, a threshold above 3 is replaced by 1 so events go
            // out immediately. For example, flushThreshold 30 with daysUsed 5 gives 1.
            if ((3 < flushThreshold) && (10 >= userData.daysUsed)) {
                iTemp = 1;
            }
            //Take into account any previously failed events, if any
            if (0 < userData.pendingEventsFailed) {
                // For example, a threshold of 30 with 4 failed events gives 30/2 + 4 = 19 distinct
                // events before flushing.
                if (5 < iTemp) {
                    //Lower a large threshold so failed events don't get too old waiting for it.
                    iTemp /= 2;
                }
                iTemp += userData.pendingEventsFailed;
            }
            // The comparison uses distinct events, not total events, so bursts of events within a
            // second count once.
            bFlushBuffer = (iTemp <= userData.pendingEventsDistinct);
        } else {
            //if flushing, no threshold applies
            iTemp = 0;
        }

        logger.log(Level.INFO, "Flushing Events?: "+ bFlushBuffer
                +" - "+ userData.pendingEventsDistinct+"/"+ iTemp);

        if (bFlushBuffer) {
            EventBatch tempLedger;
            List<EventRecord> tempEvents;
            logger.log(Level.INFO, "Flushing cache file "+ cacheFileName);

            //create a temp ledger to clear out the backlog
            tempLedger = new EventBatch();
            // When there is no cache to read, the temp ledger holds only the new events.
            tempEvents = getEvents(tempLedger);

            // The cache file is read only when user data says events are pending, so a file left
            // out of sync with pendingEventsTotal is not read here.
            if (persistenceEnabled && (0 < userData.pendingEventsTotal)) {
                //check for events that need to be sent from flash cache
                //read the cache file into the temp ledger
                tempLedger = readLedgerFromCache();
                if (null == tempLedger) {
                    //if none was found, create an empty one
                    tempLedger = new EventBatch();
                }
                tempEvents = getEvents(tempLedger);
            }
            //add new events
            tempEvents.addAll(events);
            // The new events now live in tempEvents. Clearing them here keeps them from being
            // appended to the cache again.
            events.clear();

            //trim down any huge event backlog
            iTemp = tempEvents.size()-(maxCacheSize);
            if (0 < iTemp) {
                logger.log(Level.SEVERE, "Error: Cache max size reached.  Discarding "+iTemp+" events.");
                userData.recordsDropped += iTemp;
                while (0 < iTemp) {
                    tempEvents.remove(0);
                    iTemp--;
                }
            }

            //send a new ledger with all pending Events
            ledger = sendLedger(streamClient, streamName, tempLedger);
            //empty the cache file of any successful events sent
            //then save back the pending failed events, if any
            tempEvents = getEvents(ledger);
            // True only when some events failed and must be kept. An empty failed ledger takes the
            // reset branch.
            boolean success = persistenceEnabled && (0 < tempEvents.size());
            if (success) {
                //Empty the cache file
                deleteCacheFile(cacheFileName);
                //append any failed events to cache
                iTemp = appendToCache(ledger);
                if (0>iTemp) {
                    logger.log(Level.SEVERE, "Error: Failed to append ledger to cache file "+ cacheFileName);
                    return -1;
                }
                // The count written to the cache becomes the new pending total, and all of those
                // events are treated as distinct.
                userData.pendingEventsTotal = iTemp;
                userData.pendingEventsDistinct = userData.pendingEventsTotal;
                tempEvents.clear();
            } else {
                //no failed events left to save
                logger.log(Level.INFO, "Buffer Flushed.  Resetting Last Event Time.");
                //Reset and push save
                userData.pendingEventsTotal = 0;
                userData.pendingEventsDistinct = 0;
                // A zero lastEvent makes the next event distinct, as long as its timestamp is at
                // least 1000 ms.
                userData.lastEvent = BigDecimal.ZERO;
                if (persistenceEnabled) {
                    deleteCacheFile(cacheFileName);
                }
            }
        } else {
            //No flush, therefore save to file
            logger.log(Level.INFO, "Saving ledger to cache file "+ cacheFileName);
            // appendToCache returns the total number of events now in the cache file, not just
            // this batch.
            rc = appendToCache(eventBatch);
            if (0>rc) {
                logger.log(Level.SEVERE, "Error: Failed to append ledger to cache file "+ cacheFileName);
                return -1;
            }
            if (userData.pendingEventsTotal != rc) {
                logger.log(Level.WARNING, "Warning: Cache written but data out of sync: "+ userData.pendingEventsTotal + " != "+rc);
            }
            userData.pendingEventsTotal = rc;
            // The distinct count must never exceed the total count.
            if (userData.pendingEventsDistinct > userData.pendingEventsTotal) { userData.pendingEventsDistinct = userData.pendingEventsTotal; }
            //O.K. to clear immediately b/c we appended to cache and didn't actually
            //send, so we haven't a chance of retry
            events.clear();
        }

        //save user profile
        if (persistenceEnabled && (0 != saveUserData())) {
            logger.log(Level.SEVERE, "Error: Failed to save user data to "+ userDataFileName);
            rc = 1;
        } else {
            rc = 0;
        }

        return rc;
    }

    /**
     * Attempt to initialize the event cache,
     * then try to flush any pending events from the local disk cache.
     *
     * @param streamClient the API client.
     * @param streamName the stream name.
     * @return success or failure indicator.
     */
    static int flushCache(StreamClient streamClient, String streamName) {
        int len, tempNum;
        EventBatch tempLedger;
        List<EventRecord> tempEvents;

        // Returns 1 without doing anything when persistence is off, because there is no cache to
        // flush.
        if (!persistenceEnabled) {
            return 1;
        }

        //we may not have previously been initialized...
        if (0 != (tempNum = initialize())) {
            logger.log(Level.SEVERE, "Error: Failed to initialize event cache: "+tempNum);
            resetUserData();
        }

        tempLedger = readLedgerFromCache();
        tempEvents = getEvents(tempLedger);
        len = tempEvents.size();
        // getEvents tolerates a null ledger, so len is already 0 in that case. A non-zero pending
        // count with an empty cache is reported as an error.
        if ((null == tempLedger) || (0 == len)) {
            if (0 != userData.pendingEventsTotal) {
                logger.log(Level.SEVERE, "Error: Read null ledger in flushCache() with pending events.");
                return -1;
            }
            logger.log(Level.INFO, "Ignoring empty cache.  Nothing to do.");
            return 0;
        }

        logger.log(Level.INFO, "Flushing event cache.");

        //trim down any huge event backlog
        tempNum = len-(maxCacheSize);
        if (0 < tempNum) {
            logger.log(Level.SEVERE, "Error: Cache max size reached.  Discarding "+tempNum+" events.");
            userData.recordsDropped += tempNum;
            while (0 < tempNum) {
                tempEvents.remove(0);
                tempNum--;//will drop this down to 0
            }
        }

        //send a new ledger with all pending Events
        EventBatch ledger = sendLedger(streamClient, streamName, tempLedger);
        tempEvents = getEvents(ledger);
        //don't allow this null value to cause problems below
        boolean success = (null != ledger) && (0 < tempEvents.size());
        if (success) {
            //Empty the cache file
            deleteCacheFile(cacheFileName);
            //append any failed events to cache
            tempNum = appendToCache(ledger);
            if (0>tempNum) {
                logger.log(Level.SEVERE, "Error: Failed to append ledger to cache file "+cacheFileName);
                return -1;
            }
            //Restore pending events count
            userData.pendingEventsTotal = tempNum;
            // Every re-cached event is treated as distinct.
            userData.pendingEventsDistinct = userData.pendingEventsTotal;
            tempEvents.clear();
        } else {
            //no failed events left to save
            //Reset and push save
            userData.pendingEventsTotal = 0;
            userData.pendingEventsDistinct = 0;
            userData.lastEvent = BigDecimal.ZERO;
            //Empty the cache file
            deleteCacheFile(cacheFileName);
        }

        //save user profile
        if (0 != saveUserData()) {
            logger.log(Level.SEVERE, "Error: Failed to save user data to "+ userDataFileName);
            return 1;
        }
        return 0;
    }

    /**
     * Return a non-null reference to an event list, creating one if needed.
     *
     * @param eventBatch a list of events.
     * @return a reference to an existing or new list of events.
     */
    private static List<EventRecord> getEvents(EventBatch eventBatch) {
        //Get the events, creating a list if needed
        List<EventRecord> events = null;

        if (null != eventBatch) {
            events = eventBatch.getEvents();
        }
        // The new list is attached to the batch, so events added to the returned list appear in
        // the batch as well.
        if (null == events) {
            events = new Vector<>();
            if (null != eventBatch) {
                eventBatch.setEvents(events);
            }
        }

        return events;
    }

    /**
     * Append a ledger to the local disk cache.
     *
     * @param eventBatch a list of events.
     * @return the number of cached events, or -1 on failure.
     */
    private static int appendToCache(EventBatch eventBatch) {
        EventBatch ledger;
        List<EventRecord> events;
        int len;

        if (null == context) {
            logger.log(Level.SEVERE, "Error: appendToCache() has no context.");
            return -1;
        }

        ledger = readLedgerFromCache();
        events = getEvents(ledger);
        len = events.size();
        // When the cache cannot be read or is empty, the passed batch alone is written. This
        // replaces the old file, and len becomes that batch's size.
        if ((null == ledger) || (0 == len)) {
            logger.log(Level.WARNING, "Warning: Failed to read an empty ledger in appendToCache() from "+userDataFileName);
            //Try to recover anyway w/ passed in event array
            ledger = eventBatch;
            len = getEvents(ledger).size();
        } else if (null != eventBatch) {
            events.addAll(getEvents(eventBatch));
            len = events.size();
        }

        logger.log(Level.INFO, "Appending to Event Cache.  Writing "+len+" (total).");

        //Write the event cache
        FileOutputStream eventBatchFile = null;
        try {
            // MODE_PRIVATE truncates the file, so the merged ledger replaces the whole cache
            // rather than being appended on disk.
            eventBatchFile = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
            eventBatchFile.write(gson.toJson(ledger).getBytes());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Exception in appendToCache() writing to "+ cacheFileName);
            e.printStackTrace();
            return -1;
        } finally {
            if (eventBatchFile != null) {
                try {
                    eventBatchFile.close();
                } catch (IOException f) {
                    logger.log(Level.WARNING, "Exception in appendToCache() closing file.");
                    f.printStackTrace();
                }
            }
        }

        return len;
    }

    /**
     * Delete a cache file
     *
     * @param fileName name of file to delete
     * @return success or failure indicator
     */
    private static int deleteCacheFile(String fileName) {
        // Returns -1 when there is no context, or the file did not exist or could not be deleted.
        if (null == context) {
            logger.log(Level.SEVERE, "Error: deleteCacheFile() has no context.");
            return -1;
        }
        return (((new File(context.getFilesDir(), fileName)).delete())?(0):(-1));
    }

    /**
     * Retrieve any existing ledger from local disk cache.
     *
     * @return an EventBatch or null
     */
    private static EventBatch readLedgerFromCache() {
        EventBatch ledger = null;
        int bufSize;

        if (null == context) {
            logger.log(Level.SEVERE, "Error: readLedgerFromCache() has no context.");
            return ledger;
        }

        // Gson writes the ledger without pretty printing, so a normal cache file is one line. A
        // file with bufSize or more lines is rejected as too large and left in place. For example,
        // a threshold of 30 allows 299 lines.
        bufSize = flushThreshold*10;
        FileInputStream eventBatchFile = null;
        InputStreamReader eventBatchFileReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            eventBatchFile = context.openFileInput(cacheFileName);
            eventBatchFileReader = new InputStreamReader(eventBatchFile);
            bufferedReader = new BufferedReader(eventBatchFileReader);
            String curStr;
            boolean tooBig = true;
            //read at most bufSize lines, but always at least one
            int i = bufSize;
            do {
                if ((curStr = bufferedReader.readLine()) != null) {
                    sb.append(curStr);
                }   else {
                    tooBig = false;
                    break;
                }
            } while (--i > 0);
            if (!tooBig) {
                ledger = gson.fromJson(sb.toString(), EventBatch.class);
            } else {
                logger.log(Level.SEVERE, "Error: Event cache file too large: "+ cacheFileName+", "+sb.toString());
            }
        } catch (IOException f) {
            if (!(f instanceof FileNotFoundException)) {
                logger.log(Level.SEVERE, "Exception in readLedgerFromCache() reading ledger from "+ cacheFileName);
                f.printStackTrace();
            }
            ledger = null;
        } catch (JsonSyntaxException e) {
            logger.log(Level.SEVERE, "Exception in readLedgerFromCache().  Invalid JSON format: "+sb.toString());
            e.printStackTrace();
            ledger = null;
            //Recover by deleting and resetting the cache
            if (((deleteCacheFile(cacheFileName)) != 0)) {
                logger.log(Level.SEVERE, "Recovery in readLedgerFromCache().  Failed to delete: "+ cacheFileName);
            }
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException g) {
                    logger.log(Level.WARNING, "Exception in readLedgerFromCache() closing buffer reader.");
                    g.printStackTrace();
                }
            }
            if (eventBatchFileReader != null) {
                try {
                    eventBatchFileReader.close();
                } catch (IOException g) {
                    logger.log(Level.WARNING, "Exception in readLedgerFromCache() closing stream reader.");
                    g.printStackTrace();
                }
            }
            if (eventBatchFile != null) {
                try {
                    eventBatchFile.close();
                } catch (IOException g) {
                    logger.log(Level.WARNING, "Exception in readLedgerFromCache() closing file.");
                    g.printStackTrace();
                }
            }
        }

        return ledger;
    }

    /**
     * Save current user settings and event / failed event stats to local disk cache.
     *
     * @return success or failure indicator.
     */
    private static int saveUserData() {
        if (null == context) {
            logger.log(Level.SEVERE, "Error: saveUserData() has no context.");
            return -1;
        }

        //Write user data
        FileOutputStream userDataFile = null;
        try {
            userDataFile = context.openFileOutput(userDataFileName, Context.MODE_PRIVATE);
            userDataFile.write(gson.toJson(userData).getBytes());
        } catch (FileNotFoundException e) {
            logger.log(Level.SEVERE, "Exception in saveUserData() writing to "+ userDataFileName);
            e.printStackTrace();
            return -1;
        } catch (IOException f) {
            logger.log(Level.SEVERE, "Exception in saveUserData() writing to "+ userDataFileName);
            f.printStackTrace();
            return -1;
        } finally {
            if (userDataFile != null) {
                try {
                    userDataFile.close();
                } catch (IOException g) {
                    logger.log(Level.WARNING, "Exception in saveUserData() closing file.");
                    g.printStackTrace();
                }
            }
        }

        return 0;
    }

    /**
     * Starts lastEvent and lastDayUsed at zero so the BigDecimal arithmetic in processLedger never
     * sees null. This is saved at once only when persistence is on.
     */
    private static int resetUserData() {
        userData = new UserData();
        userData.lastEvent = BigDecimal.ZERO;
        userData.lastDayUsed = BigDecimal.ZERO;
        if (persistenceEnabled) {
            return saveUserData();
        }
        return 0;
    }

    /**
     * Returns the ledger of events to keep for a retry. That is all events when the request could
     * not be sent, only the failed records after a valid response, and an empty ledger when
     * nothing is kept. It returns null for null input, and the same batch when it has no events.
     */
    private static EventBatch sendLedger(StreamClient streamClient, String streamName, EventBatch eventBatch) {
        EventBatch failedEvents;
        List<EventRecord> events, tempEvents;
        int len, tempNum, actualFailedCount = 0, reportedFailedCount = 0, successCount = 0;
        List<PutRecordsResultEntry> records = null;

        //We return a ledger of failed events back to the caller.
        //Transactions that could not reach the server are indicated by a ledger containing the complete original ledger.
        //Successful transactions are indicated by a ledger of failed records from the original.

        if (null == eventBatch) {
            logger.log(Level.SEVERE, "Error in sendLedger().  Trying to send a null ledger.");
            return null;
        }

        events = getEvents(eventBatch);
        len = events.size();
        if (0 == len) {
            logger.log(Level.WARNING, "Ledger has no events in sendLedger().");
            return eventBatch;
        }

        logger.log(Level.INFO, "Sending "+len+" events in sendLedger().");

        failedEvents = new EventBatch();
        tempEvents = new Vector<>();
        failedEvents.setEvents(tempEvents);

        //On a totally failed transaction, the success is false and the failed ledger is the
        //complete eventBatch list.
        PutRecordsResult result = null;
        // success turns false only when the client throws. A null result without a throw is
        // treated as an invalid response, not a network failure.
        boolean success = true;
        try {
            result = streamClient.putRecords(streamName, eventBatch);
        } catch (ApiClientException e) {
            success = false;
            //Client exceptions may indicate no network, or a HTTP error access the server.
            //In either case, these are expected and we will just hold onto the events and try later.
            ++userData.warningHttpFailed;
            String errMsg = e.d();
            logger.log(Level.WARNING, "Warning: Can't send ledger.  Network not online ("+errMsg+").");
            if ((null == errMsg) || (errMsg.isEmpty())) {
                //may indicate network lost during transaction...
                e.printStackTrace();
            }
        }

        if (null != result) {
            reportedFailedCount = result.getFailedRecordCount().intValue();
        }
        //If the client accepts it, check for any failed individual records in the response,
        //and compare the number of failed and successful records to what we expected.
        if (null == result) {
            if (success) {
                logger.log(Level.SEVERE, "Error in sendLedger().  Null response.");
                ++userData.errorNullResponse;
                // Null or malformed responses drop the whole batch instead of retrying it, because
                // there is no per-record status to act on.
                events.clear();
            } else {
                //hold onto all events to retry later
                tempEvents.addAll(events);
                events.clear();
            }
        } else {
            List<PutRecordsResultEntry> resultRecords = result.getRecords();
            if (null == resultRecords) {
                //allow for a null records[] to indicate complete failure
                logger.log(Level.SEVERE, "Error in sendLedger().  Null response records.");
                ++userData.errorNullResponse;
                events.clear();
            } else {
                tempNum = resultRecords.size();
                // Results are matched to events by position, so a count mismatch makes every
                // result unusable.
                if ((len != tempNum)) {
                    logger.log(Level.SEVERE, "Error in sendLedger().  Improper response records.");
                    ++userData.errorInvalidResponseCount;
                    events.clear();
                } else {
                    records = resultRecords;
                }
            }
        }

        //Now figure out how many succeeded and failed
        tempNum = 0;
        if (null != records) {
            //Implicitly failed if ShardId==null (or empty according to this API)
            for (PutRecordsResultEntry i : records) {
                String shard = i.getShardId();
                // A record counts as failed when its shard id is null or empty. It is kept using
                // its position in the original ledger.
                if ((null == shard) || (shard.equals(""))) {
                    ++ actualFailedCount;
                    try {
                        //failed record, add it to the ledger of failed events.
                        tempEvents.add(events.get(tempNum));
                    } catch(Exception e) {
                        logger.log(Level.SEVERE, "Error: Exception in sendLedger() reading event "+tempNum+" from the ledger.");
                        e.printStackTrace();
                        ++userData.errorUnknown;
                    }
                } else {
                    //succeeded
                    ++successCount;
                }
                ++tempNum;//which event of the original ledger are we processing
            }
        }

        //Now determine if we had any failures or successes, and count the stats
        userData.pendingEventsFailed = tempEvents.size();
        if (null == records) {
            //this is how we indicate a total failure
            logger.log(Level.WARNING, "Transaction Failed.");
            ++ userData.errorTransactionFailure;
        } else {
            logger.log(Level.INFO, "Transaction Succeeded.");
            logger.log(Level.INFO, "Reported: "+reportedFailedCount+"/"+len+" failed.");
            logger.log(Level.INFO, "Actual: "+actualFailedCount+" failed.  "+successCount+" succeeded.");
            ++ userData.transactionSuccessCount;
            userData.errorSingleRecordFailure += actualFailedCount;
            userData.recordSuccessCount += successCount;
        }
        // -1 marks "no pending retries". Any round without failed records resets the count.
        if (0 < actualFailedCount) {
            //count retries (which are not fatal)
            ++ userData.failedEventRetries;
            //check for max retries
            if (5 <= userData.failedEventRetries) {
                logger.log(Level.SEVERE, "Error: Discarding "+actualFailedCount+" events after "+userData.failedEventRetries+" retries.");
                userData.recordsDropped += actualFailedCount;
                userData.failedEventRetries = -1;
                userData.pendingEventsFailed = 0;
                tempEvents.clear();
            }
        } else {
            userData.failedEventRetries = -1;
        }

        logger.log(Level.INFO, "Counting Stats: \n"
                +"   Unknown Errors: "+userData.errorUnknown+"\n"
                +"   Null Responses: "+userData.errorNullResponse+"\n"
                +"   Invalid Response Counts: "+userData.errorInvalidResponseCount+"\n"
                +"   Failed HTTP When Connected: "+userData.errorHttpFailedConnected+"\n"
                +"   Failed HTTP (Expected): "+userData.warningHttpFailed+"\n"
                +"   Total Transaction Failures: "+userData.errorTransactionFailure+"\n"
                +"   Total Transaction Successes: "+userData.transactionSuccessCount+"\n"
                +"   Single Record Failures: "+userData.errorSingleRecordFailure+"\n"
                +"   Single Record Successes: "+userData.recordSuccessCount+"\n"
                +"   Dropped Record Count: "+userData.recordsDropped+"\n"
                +"   Pending Failed Events: "+userData.pendingEventsFailed+"\n"
                +"   Retries: "+userData.failedEventRetries
        );

        return failedEvents;
    }


}
