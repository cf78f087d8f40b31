/*
 * Static helpers the game calls for platform checks, random values, yyyy_MM_dd date strings,
 * dialogs, vibration, error queuing and blocking HTTP requests, most of them forwarding to
 * GameGDX.instance or its platformUtilities. getTodayDate produces the date strings,
 * parseDateParts splits them back into numbers, and the other date helpers rebuild a Calendar from
 * those numbers. HTTP calls share the static serverResponse and responseReady fields: a request
 * clears both, a listener callback fills them, and the caller polls every 200 ms before returning
 * serverResponse. reportError fills a queue that a thread started in the static initializer
 * empties every 100 ms.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;
import com.taltavik.debug.Debug;
import com.taltavik.ext_gamemanager.DialogBoxButtonInfo;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.customGuiOBjects.BlankGUIView;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.customGuiOBjects.DialogueBoxWidImage;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.NetworkResponseListener;

import java.nio.IntBuffer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class PlatformService
{
    /**
     * hashString fills this with the hashed text keyed by its hash, and getStringByHash reads it;
     * resetHashFlags swaps in an empty dictionary.
     */
    public static DictionaryKeyValue stringHashes = new DictionaryKeyValue();

    /**
     * Volatile because an HTTP listener callback sets it while the requesting thread polls it in a
     * sleep loop; the volatile write makes the change visible to that loop.
     */
    public static volatile boolean responseReady;
    public static Bitmap pendingBitmap;
    /**
     * Holds the body of the last successful request, or null after a failure; GET and POST share
     * it, so each new request's reset discards what the previous one left.
     */
    public static String serverResponse;
    public static boolean pendingFlag;
    /**
     * sendRequest sets this before a request and clears it afterwards, so only one request at a
     * time uses the shared response fields; resetHashFlags also clears it.
     */
    public static boolean requestInProgress;
    /**
     * Queue of ErrorReport entries that reportError fills and the thread started in the static
     * initializer empties.
     */
    public static ArrayList errorReports = new ArrayList();

    public static void scheduleNotification(int slot, String value)
    {
        GameGDX.instance.scheduleNotification(slot, value);
    }

    public static String getYesterdayDate()
    {
        // Today is rebuilt from its formatted string. The month drops by 1 because Calendar months
        // start at 0, and add() crosses month and year boundaries, so the first of a month yields
        // the last day of the month before.
        int[] dateParts = parseDateParts(getTodayDate());
        Calendar tDate = Calendar.getInstance();
        tDate.set(dateParts[0], dateParts[1] - 1, dateParts[2]);

        tDate.add(Calendar.DAY_OF_MONTH, -1);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");

        String date = simpleDateFormat.format(tDate.getTime());

        return date;
    }


    public static boolean isEnabled()
    {
        return true;
    }

    /**
     * Repeats getYesterdayDate's computation, so dateString must use the yyyy_MM_dd format to
     * match; a null dateString throws at the equals call.
     */
    public static boolean isYesterday(String dateString)
    {
        int[] dateParts = parseDateParts(getTodayDate());
        Calendar tDate = Calendar.getInstance();
        tDate.set(dateParts[0], dateParts[1] - 1, dateParts[2]);

        tDate.add(Calendar.DAY_OF_MONTH, -1);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");

        String date = simpleDateFormat.format(tDate.getTime());

        if (dateString.equals(date))
            return true;
        return false;
    }

    public static boolean randomBoolean()
    {
        return GameGDX.instance.random.nextBoolean();
    }

    public static float randomFloat(float max)
    {
        // Scales nextDouble's draw in [0, 1) by max, so randomFloat(10) gives values from 0 up to
        // just under 10 before the float cast.
        return (float)(GameGDX.instance.random.nextDouble() * max);
    }

    public static float randomFloatInRange(float min, float max)
    {
        // Adds a random fraction of the span to min: for min 2 and max 6, a draw of 0.25 gives 2 +
        // 0.25 × 4 = 3.
        return (float)(min + GameGDX.instance.random.nextDouble() * (max - min));
    }

    public static int randomInt()
    {
        return GameGDX.instance.random.nextInt();
    }

    public static int randomIntBelow(int bound)
    {
        return GameGDX.instance.random.nextInt(bound);
    }

    public static int randomIntInRange(int min, int max)
    {
        // Shifts a draw below the span up by min: for min 5 and max 10 it calls nextInt(5) and
        // adds 5, giving 5 to 9. max must be greater than min for the span to be a valid bound.
        return GameGDX.instance.random.nextInt(max - min) + min;
    }

    public static boolean isAndroid()
    {
        if (Gdx.app.getType() == Application.ApplicationType.Android)
        {
            return true;
        }
        return false;
    }

    public static boolean isDesktop()
    {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            return true;
        }
        return false;
    }

    public static boolean isFullscreen()
    {
        return Gdx.graphics.isFullscreen();
    }

    public static boolean isIOS()
    {
        if (Gdx.app.getType() == Application.ApplicationType.iOS)
        {
            return true;
        }
        return false;
    }

    public static boolean isLowEndDevice()
    {
        return GameGDX.instance.platformUtilities.getDensity() <= 3;
    }

    /**
     * Low-end devices show the loading animation without the dice.
     */
    public static boolean useSimpleLoadingAnimation()
    {
        return isLowEndDevice();
    }

    /**
     * Gdx.net.openURI failures are logged and swallowed, so the caller gets no signal that the URL
     * did not open.
     */
    public static void openUrl(String url)
    {
        try
        {
            Gdx.net.openURI(url);
        }
        catch (Exception e)
        {
            Debug.logException("platformService->openURL", e);
        }

    }

    public static void logMemoryStats()
    {
        Runtime runtime = Runtime.getRuntime();
        Debug.print("***** Heap utilization statistics [MB] *****",(short) 1);
        // Dividing by 1048576 (1024 × 1024) turns bytes into whole megabytes, truncating, so 1.9
        // MB prints as 1.
        Debug.print("Total Memory: " + runtime.totalMemory() / 1048576L,(short) 1);
        Debug.print("Free Memory: " + runtime.freeMemory() / 1048576L,(short) 1);
        Debug.print("Used Memory: " + (runtime.totalMemory() - runtime.freeMemory()) / 1048576L,(short) 1);
        Debug.print("Max Memory: " + runtime.maxMemory() / 1048576L,(short) 1);
    }

    public static void logError(String message, Exception exception)
    {
        try
        {
            // Exceptions from the platform logger are caught and printed, so logging an error
            // never throws back into the caller.
            GameGDX.instance.platformUtilities.logError(message, exception);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public static void reportError(String title, Throwable exception)
    {
        ErrorReport report = new ErrorReport(title, exception);
        int i = 0;

        try
        {
            // Skips the new report if it equals one already waiting. If this scan throws, the
            // failure is logged and the report still goes on to the size check below.
            for (; i < errorReports.size(); ++i)
            {
                if (report.equals(errorReports.get(i)))
                {
                    return;
                }
            }
        }
        catch (Throwable e)
        {
            Debug.logException("PlatformService->reportError", e);
        }

        // A report is added while the queue holds 10 or fewer, so the queue can reach 11 entries;
        // further reports are dropped until the reporting thread clears it.
        if(errorReports.size() > 10)
            return;

        errorReports.add(report);
    }

    public static void refreshDisplayMode()
    {
        Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
        // Goes fullscreen in the display mode reported for the current monitor.
        Gdx.graphics.setFullscreenMode(mode);
    }

    public static void applyDisplayMode()
    {
        Graphics.DisplayMode mode = Gdx.graphics.getDisplayMode();
        // Goes windowed at the current display mode's width and height, giving a window the size
        // of the screen.
        Gdx.graphics.setWindowedMode(mode.width, mode.height);
    }

    /**
     * Hides the purchase progress dialog; nothing in this build shows one.
     */
    public static void hideProgressDialog()
    {
    }

    /**
     * Platform hooks around a gameplay session; this build has nothing to pause or resume there.
     */
    public static void onGameplayStart()
    {
    }

    public static void onGameplayEnd()
    {
    }

    //Consent Dialog
    public static void showBlankBox()
    {
        System.out.println("CONSENT SHOW BLANK BOX");
        BlankGUIView.getInstance().show();
    }

    public static void dismissBlankBox()
    {
        System.out.println("CONSENT dismissBlankBox");
        // With no current view nothing happens; otherwise the shared BlankGUIView instance is
        // removed from that view.
        GameView gameViewTemp = GameManager.currentView;
        if (gameViewTemp != null)
        {
            gameViewTemp.removeSubView(BlankGUIView.getInstance());
        }
    }

    public static void resumeGameState()
    {
        GameGDX.instance.notifyPlatformReady();
    }

    public static void initGestures()
    {
        // Replaces any earlier gesture handler with a new MyGesture.
        GameGDX.instance.gestureHandler = new MyGesture();
    }

    public static void exitApp()
    {
        GameGDX.instance.exitApp();
    }

    public static void startLoadingThread()
    {
        GameGDX.instance.startLoadingThread();
    }

    /**
     * An interrupt is logged and swallowed, so an interrupted sleep just ends early and the
     * polling loops that call this keep going.
     */
    public static void sleepThread(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (Exception e)
        {
            Debug.logException("platformservice->sleepthread", e);
        }

    }

    public static void setStoredInt(int slot, int value)
    {
        GameGDX.instance.platformUtilities.setStoredInt(slot, value);
    }

    /**
     * Splits on "_" and parses each piece, so a getTodayDate string yields {year, month 1–12,
     * day}. A non-numeric piece makes Integer.parseInt throw NumberFormatException, which is not
     * caught here.
     */
    public static int[] parseDateParts(String date)
    {
        String[] parts = Utility.splitString(date, "_");
        int[] values = new int[parts.length];

        for (int i = 0; i < parts.length; ++i)
        {
            values[i] = Integer.parseInt(parts[i]);
        }

        return values;
    }

    public static boolean shouldShowRateApp(String flag)
    {
        return GameGDX.instance.shouldShowRateApp(flag);
    }

    public static void resetGameFlags()
    {
        // Drops the reference to the loading thread and clears isLoading; the thread itself is not
        // stopped here.
        GameGDX.instance.loadingThread = null;
        GameGDX.instance.isLoading = false;
    }

    public static void resetPreferences()
    {
        GameGDX.instance.platformUtilities.clearStorage();
    }

    public static String getTodayDate()
    {
        Calendar tDate = Calendar.getInstance();
        // Formats in the default locale and time zone; every date helper here reads or writes this
        // yyyy_MM_dd shape.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        String date = simpleDateFormat.format(tDate.getTime());
        return date;
    }

    /**
     * Both strings parse as local midnight. TimeUnit.convert truncates toward zero, so a 47-hour
     * gap counts as 1 day and an end before the start gives a negative count. An unparseable
     * string returns 0 after its stack trace is printed.
     */
    public static long daysBetween(String startDate, String endDate)
    {
        DateFormat format = new SimpleDateFormat("yyyy_MM_dd");

        try
        {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            long difference = end.getTime() - start.getTime();
            return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Parses the same way as daysBetween, so the result is a multiple of 24 unless a local clock
     * change falls between the two midnights; a parse failure also returns 0.
     */
    public static long hoursBetween(String startDate, String endDate)
    {
        DateFormat format = new SimpleDateFormat("yyyy_MM_dd");

        try
        {
            Date start = format.parse(startDate);
            Date end = format.parse(endDate);
            long difference = end.getTime() - start.getTime();
            return TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return 0L;
        }
    }

    /**
     * Starts at 17 and, for each character, multiplies by 31 and adds the one-character string's
     * hashCode (that character's code), letting int overflow wrap. For example, "ab" gives
     * 17×31+97 = 624, then 624×31+98 = 19442. A negative result is negated, but Integer.MIN_VALUE
     * stays negative because its negation overflows. Each call records the text under its hash for
     * getStringByHash.
     */
    public static int hashString(String text)
    {
        int hash = 17;
        int next;

        for (int i = 0; i < text.length(); i = next)
        {
            next = i + 1;
            hash = hash * 31 + text.substring(i, next).hashCode();
        }

        if (hash < 0)
        {
            hash = -hash;
        }

        stringHashes.put(hash, text);
        return hash;
    }

    public static int getMaxTextureSize()
    {
        // Needs a current GL context, so it belongs on the render thread. glGetIntegerv writes
        // into the buffer, and only the first int, the largest texture edge in pixels, is read
        // back.
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get();
    }

    public static void vibrate(int duration)
    {
        try
        {
            // The profile flag is checked on every call, so turning vibration off takes effect at
            // once; exceptions from the input backend are printed, not thrown.
            if (PlayerProfile.vibrationEnabled)
            {
                Gdx.input.vibrate(duration);
            }
        }
        catch (Exception e)
        {
            Debug.print("exception in PlatformService.vibrate:" + e,(short) 2);
        }

    }

    /**
     * Always joins exactly three draws, each below bound. With bound 100, the draws 7, 42 and 3
     * give "7423", so the length ranges from 3 to 6 characters.
     */
    public static String randomDigits(int bound)
    {
        String digits = "";

        for (int i = 0; i < 3; ++i)
        {
            digits = digits + randomIntBelow(bound);
        }

        return digits;
    }

    public static void vibrateGamePad(float leftStrength, float rightStrength, int durationMillis)
    {
        // Forwards with force set to true; vibrateGamePadRaw lets the caller choose.
        vibrateGamePadRaw(leftStrength, rightStrength, durationMillis, true);
    }

    public static String getStringFromServer(String url, final NetworkResponseListener listener)
    {
        try
        {
            // Both shared fields are reset before sending. The poll below then waits for this
            // request's callback, and a failed request returns null rather than an earlier body.
            responseReady = false;
            serverResponse = null;
            Net.HttpRequest request = new Net.HttpRequest("GET");
            request.setUrl(url);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener()
            {
                public void handleHttpResponse(Net.HttpResponse response)
                {
                    int status = -1;

                    try
                    {
                        status = response.getStatus().getStatusCode();
                        // Only a 200 reply keeps its body; any other status yields null
                        if (status == 200)
                        {
                            setServerResponse(response.getResultAsString());
                        }
                        // responseReady is set before the listener runs, so the polling thread may
                        // return while the listener is still executing.
                        setResponseReady(true);
                        if (listener != null)
                        {
                            listener.onResponse(getServerResponse());
                        }
                    }
                    catch (Exception e)
                    {
                        Debug.logException("PlatformService->GetStringFromServerIN:" + status, e);
                        logError("PlatformService->GetStringFromServerIN:" + status, e);
                        setServerResponse(null);
                        setResponseReady(true);
                        if (listener != null)
                        {
                            listener.onResponse(getServerResponse());
                        }
                    }
                }

                public void failed(Throwable t)
                {
                    // A transport failure leaves serverResponse at the null set before sending,
                    // and the listener still receives that null.
                    setResponseReady(true);
                    if (listener != null)
                    {
                        listener.onResponse(getServerResponse());
                    }
                }

                public void cancelled()
                {
                }
            });

            // Blocks the calling thread in 200 ms steps until a callback sets responseReady; the
            // listener and the returned string see the same value.
            while (!responseReady)
            {
                sleepThread(200);
            }
        }
        catch (Exception e)
        {
            Debug.logException("PlatformService->GetStringFromServer", e);
            logError("PlatformService->GetStringFromServer", e);
            responseReady = true;
        }

        Debug.print("Server response: " + serverResponse,(short) 64);
        return serverResponse;
    }


    /*
    returns the response string in the same thread
     */

    public static synchronized String sendRequest(String url, String postParameters, final NetworkResponseListener listener){

        // requestInProgress guards the shared serverResponse and responseReady fields. Both
        // branches clear it before returning, so the next caller can proceed.
        while (requestInProgress)
            sleepThread(200);

        requestInProgress = true;

        Debug.print("Connecting server: " + url,(short) 64);
        Debug.print("postParameters : "+postParameters,(short) 64);
        // A null postParameters selects GET through getStringFromServer; any other value is sent
        // as the POST body.
        if(postParameters == null){
            Debug.print("Doing HTTP_GET............",(short) 64);
            String tempResponse = getStringFromServer(url, listener);
            requestInProgress = false;
            Debug.print("Server response: " + tempResponse,(short) 64);
            return tempResponse;
        }else {
            try {
                responseReady = false;
                serverResponse = null;
                //Do POST request
                Net.HttpRequest req = new Net.HttpRequest("POST");
                req.setUrl(url);
                req.setContent(postParameters);
                Gdx.net.sendHttpRequest(req, new Net.HttpResponseListener() {

                    @Override
                    public void handleHttpResponse(Net.HttpResponse httpResponse) {
                        int status = -1;
                        try {
                            status = httpResponse.getStatus().getStatusCode();
                            // Unlike the GET path, a non-200 status here is logged as an error,
                            // with a new Exception for its stack trace, and then reported as null.
                            if (status == 200) {
                                setServerResponse(httpResponse.getResultAsString());
                                setResponseReady(true);

                                if (listener != null) {
                                    listener.onResponse(getServerResponse());
                                }
                            } else
                            {
                                Debug.logException("PlatformService->Invalid Status code:" + status, new Exception());
                                logError("PlatformService->Invalid Status code:" + status, new Exception());
                                setServerResponse(null);
                                setResponseReady(true);

                                if (listener != null) {
                                    listener.onResponse(getServerResponse());
                                }

                            }
                        } catch (Exception e) {
                            Debug.logException("PlatformService->GetStringFromServerPostIN:" + status, e);
                            logError("PlatformService->GetStringFromServerPostIN:" + status, e);
                            setServerResponse(null);
                            setResponseReady(true);

                            if (listener != null) {
                                listener.onResponse(getServerResponse());
                            }
                        }
                    }

                    @Override
                    public void failed(Throwable t) {

                        setResponseReady(true);

                        if (listener != null) {
                            listener.onResponse(getServerResponse());
                        }
                    }

                    @Override
                    public void cancelled() {
                    }
                });

                // Uses the same 200 ms poll as the GET path; requestInProgress is cleared only
                // after the wait, so other callers stay out until this response has been read.
                while (!responseReady) {
                    sleepThread(200);
                }

            } catch (Exception e) {
                Debug.logException("PlatformService->GetStringFromServerPost", e);
                logError("PlatformService->GetStringFromServerPost", e);
                responseReady = true;
            }

            requestInProgress = false;

            Debug.print("Server response: " + serverResponse,(short) 64);

            return serverResponse;
        }
    }

    public static void vibrateGamePadRaw(final float leftStrength, final float rightStrength, final int durationMillis, final boolean force)
    {
        try
        {
            // GameGDX.vibrationQueue receives the strengths, duration and force flag; failures are
            // printed and not rethrown.
            GameGDX.vibrationQueue.startVibration(leftStrength, rightStrength, durationMillis, force);
        }
        catch (Exception e)
        {
            Debug.print("exception in PlatformService.vibrateGamePad:" + e,(short) 2);
        }

    }

    public static String getExceptionStackTrace(ErrorReport report)
    {
        StackTraceElement[] elements = report.exception.getStackTrace();
        return formatStackTrace(elements);
    }

    /**
     * Builds one line per frame from each StackTraceElement's toString; an empty array gives an
     * empty string.
     */
    public static String formatStackTrace(StackTraceElement[] elements)
    {
        String trace = "";

        for (int i = 0; i < elements.length; ++i)
        {
            trace = trace + elements[i] + "\n";
        }

        return trace;
    }

    public static String getStringByHash(int hash)
    {
        // Returns the text most recently registered under this hash by hashString or
        // createHashKey.
        String text = (String)stringHashes.get(hash);
        return text;
    }

    public static String createHashKey(String text)
    {
        // Salts the text with three random numbers below 100 before hashing, so the same text
        // gives different keys on different calls. getStringByHash returns the salted text, not
        // the original, for the key.
        return "" + hashString(text + randomDigits(100));
    }

    public static String getDeviceName()
    {
        return GameGDX.instance.platformUtilities.getDeviceName();
    }

    public static void resetHashFlags()
    {
        // Replacing the dictionary forgets every hash-to-text mapping. The response fields and all
        // flags go back to their initial values, so the next request starts clean.
        stringHashes = new DictionaryKeyValue();
        responseReady = false;
        pendingBitmap = null;
        serverResponse = null;
        pendingFlag = false;
        requestInProgress = false;

    }

    public static String getReportStackTrace(ErrorReport report)
    {
        return getExceptionStackTrace(report);
    }

    public static int getDayOfWeek()
    {
        // Date.getDay counts from 0 for Sunday to 6 for Saturday, one less than
        // Calendar.DAY_OF_WEEK's 1 to 7.
        return Calendar.getInstance().getTime().getDay();
    }

    public static String getDateOffsetString()
    {
        // If today's day number does not exist in the month this targets, the lenient Calendar
        // carries the excess into the month after it. A December date lands in January of the next
        // year.
        int[] dateParts = parseDateParts(getTodayDate());
        Calendar calendar = Calendar.getInstance();
        // The month is passed without subtracting 1, so Calendar reads it as one month after
        // today. The +1 day and the DAY_OF_MONTH add cancel out.
        calendar.set(dateParts[0], dateParts[1], dateParts[2] + 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd");
        String date = format.format(calendar.getTime());
        return date;
    }

    public static void showOkDialog(int mode, String header, String message)
    {
        // The mode and a single "Ok" label go straight to DialogBoxView, with no tags and no
        // checkbox states.
        new DialogBoxView(mode, header, message, new String[]{"Ok"}, null, null).show();
    }

    public static void showMessage(String header, String message)
    {
        showOkDialog(2, header, message);
    }

    public static void showDialog(String header, String message, String buttonText){
            // Returns nothing; callers that need the shown dialog use createDialog or
            // createDialogWithButton, which return it.
            createDialog(2, header, message, new String[]{buttonText}, null);
    }

    public static DialogBoxView createDialog(int mode, String header, String message, String[] buttonTexts, String[] buttonTags)
    {
        DialogBoxView dbv = new DialogBoxView(mode, header, message, buttonTexts, buttonTags, null);
        // The dialog is shown before it is returned, so callers receive a view that is already
        // visible.
        dbv.show();

        return dbv;
    }

    public static DialogBoxView createDialogWithButton(int mode, String header, String message, String buttonText)
    {
        return createDialog(mode, header, message, new String[]{buttonText}, null);
    }

    public static void showOkDialogChecked(String header, String message)
    {
        // Works like showOkDialog in mode 2, but passes a single checkbox state set to true.
        new DialogBoxView(2, header, message, new String[]{"Ok"}, null, new boolean[]{true}).show();
    }

    public static void showDialogWithButtons(int mode, String header, String message, String[] buttonTexts) {

        createDialog(mode, header, message, buttonTexts,null);
    }
    public static void showDialogWithImage(int mode, String header, String message, String[] buttonTexts,String buttonTags[], Bitmap bitmap) {

        new DialogueBoxWidImage(mode, message, header, buttonTexts,buttonTags,null,bitmap).show();
    }

    public static DialogBoxView createCheckboxDialog(int mode, String header, String message, String[] buttonTexts, String[] buttonTags, boolean[] states)
    {
        DialogBoxView dbv = new DialogBoxView(mode, header, message, buttonTexts, buttonTags, states);
        dbv.show();
        return dbv;
    }

    public static void showCheckboxDialog(int mode, String header, String message, String[] buttonTexts, String[] buttonTags)
    {
        // Only this path calls prepare() before show(); it also starts with one checkbox state set
        // to true.
        DialogBoxView dbv = new DialogBoxView(mode, header, message, buttonTexts, buttonTags, new boolean[]{true});
        dbv.prepare();
        dbv.show();
    }

    public static String getServerResponse()
    {
        return serverResponse;
    }

    /**
     * Each of these setters returns its argument, so a call can also be used as a value.
     */
    public static String setServerResponse(String response)
    {
        serverResponse = response;
        return response;
    }

    public static boolean setResponseReady(boolean ready)
    {
        responseReady = ready;
        return ready;
    }

    public static Bitmap setPendingBitmap(Bitmap bitmap)
    {
        pendingBitmap = bitmap;
        return bitmap;
    }

    public static void showDialogWithInfos(int mode, String header, String message,boolean addDefaultButton, DialogBoxButtonInfo[] infos){
        // The buttons come from the DialogBoxButtonInfo array, and addDefaultButton is passed
        // through to DialogBoxView unchanged.
        new DialogBoxView(mode, header, message, addDefaultButton, infos).show();
    }

    /**
     * This and getCurrentTimeMillis both return wall-clock milliseconds since the epoch.
     */
    public static long getSystemTimeMillis(){
        return System.currentTimeMillis();
    }

    public static long getCurrentTimeMillis(){
        return System.currentTimeMillis();
    }

    static {
        // Runs once when the class is first initialised and starts a thread that loops forever,
        // checking errorReports every 100 ms.
        try
        {
            new Thread()
            {
                public void run()
                {
                    while (true)
                    {
                        try
                        {
                            if (errorReports.size() > 0)
                            {
                                // Builds a form-encoded string that opens with the app name,
                                // platform, version and device. Each usable report then appends
                                // indexed title, exception, stacktrace, innerexception and data
                                // keys.
                                String data = "name=" + GameGDX.instance.getAppName() + "&platform=android&version=" + com.taltavik.riextensions.utilities.Utility.getVersionName() + "&device=" + getDeviceName() + "&";
                                int index = 0;

                                for (int i = 0; i < errorReports.size(); ++i)
                                {
                                    ErrorReport report = (ErrorReport)errorReports.get(i);
                                    // Null reports and reports without an exception are skipped
                                    // and take no index, so the keys stay numbered 0, 1, 2 without
                                    // gaps.
                                    if (report != null && report.exception != null)
                                    {
                                        data = data + "title" + index + "=" + report.title + "&exception" + index + "=" + report.exception + "&stacktrace" + index + "=" + PlatformService.getReportStackTrace(report) + "&innerexception" + index + "=" + report.exception.getLocalizedMessage() + "&data" + index + "=&";
                                        ++index;
                                    }
                                }

                                // The queue is cleared after each pass, so reportError's duplicate
                                // check only covers reports still waiting.
                                errorReports.clear();
                            }
                        }
                        catch (Exception e)
                        {
                            // A failure in one pass is logged and the loop carries on, so the
                            // thread keeps running after a bad report.
                            Debug.logException("ReportError Thread", e);
                        }

                        sleepThread(100);
                    }
                }
            }.start();
        }
        catch (Exception e)
        {
            Debug.logException("ReportErrorStart", e);
        }

    }

}
