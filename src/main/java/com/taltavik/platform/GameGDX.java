/*
 * Runs the libGDX application loop: render() first spends frames on staged start-up through
 * advanceInitStep and initialize, then each frame waits for the 16 ms step, runs fixed-step
 * updateLogic calls from an accumulator, draws through drawFrame's ordered passes, saves Storage
 * when dirty, and hands queued runnables to a single worker thread. The same object receives
 * touch, key, mouse and controller events, turns touch points into game-viewport coordinates and
 * forwards them to the GameManager and the input mapper. Many fields are static and set through
 * the live instance, so initialize must run before the input and draw paths use them. While
 * isLoading is true, a separate loading thread takes over GameManager updates from updateLogic.
 */
package com.taltavik.platform;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugEntityEditor;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.DebugScreenRecorder;
import com.taltavik.debug.GameplayRecorder;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.gamemanager.CamShakeSpine;
import com.taltavik.gamemanager.CamTranslateShake;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.StaticInitializer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.ludo.LudoGamePlayView;
import com.taltavik.newgameproject.ludo.LudoMenuView;
import com.taltavik.newgameproject.ludo.PlayerDataLudoGame;
import com.taltavik.newgameproject.ludo.ludoGameScreens.ScreenWinner;
import com.taltavik.newgameproject.ludo.snakesAndLadder.SnakesAndLaddersGamePlayView;
import com.taltavik.platform.inputmapping.UserToInputMapper;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.collections.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GameGDX extends ApplicationAdapter implements InputProcessor, ControllerListener, RIWindowListener
{

    /**
     * -999 means "not yet set". resize() stores the offset only when it sees this value, so later size
     * changes keep the first offset.
     */
    public static int viewportScreenY = -999;
    /**
     * Half the difference between the screen viewport's and the game viewport's world heights,
     * recomputed on every resize that has a GameManager.
     */
    public static int viewportCenterOffset = 0;
    /**
     * Set by the constructor, so the most recently constructed GameGDX is the one static code
     * reaches.
     */
    public static GameGDX instance;
    /**
     * Recorded by initialize, which runs on the render thread, and passed to ExtensionGDX.update
     * each frame.
     */
    public static long mainThreadId;
    /**
     * Reset to 0 at the start of each drawFrame; the debug display divides them by the virtual
     * screen area.
     */
    public static double pixelFill = 0, textureFill = 0;
    public PolygonSpriteBatch sb;
    public ModelBatch mb;
    public static boolean initialized = false;
    public static UserToInputMapper inputMapper;
    public static boolean isReady = true;
    public static boolean isActive;
    public static GameVibrationQueue vibrationQueue;

    public enum shaderPrecsions
    {
        mediump, highp;

        shaderPrecsions()
        {
        }
    }

    public static ShaderProgram defaultShader;
    public static ShaderProgram highpShader;

    /**
     * Guarded by its own monitor: queueRunnable adds under the lock, and the worker task copies
     * and clears under it.
     */
    public static final ArrayList<Runnable> pendingRunnables = new ArrayList<>();

    public AxisListener axisListener;

    public Matrix4 projMatrix;
    public Matrix4 hudMatrix;
    public int loadCount;

    public long accumulatedTime;

    public SkeletonRenderer skeletonRenderer;
    public PlatformUtilities platformUtilities;

    public GameManager gameManager;
    public MyGesture gestureHandler;
    public int screenWidth, screenHeight;
    public Thread loadingThread;
    public int drawCalls;
    public long lastTimeMillis;
    public long frameAccumulator;
    public long deltaNanos = 1;
    public long lastNanoTime;
    public long frameStartNanos;
    public long frameEndNanos;
    /**
     * Integer division makes the step 16 ms rather than 16.67, so logic runs about 62.5 steps per
     * second of real time.
     */
    public final int targetFrameMillis = 1000 / 60;
    public final int defaultScale = 2;
    public final int resetThreshold = 10;
    public boolean isDirty = false;
    public Random random = new Random();
    public boolean isLoading = false;

    // Render pass order: world, 3D, HUD, polygon map
    public int[] renderPasses = new int[]{1, 3, 2, 4};
    public boolean isDisposed = false;
    public boolean isPaused = false;
    public int frameCount = 0;

    public static float prevOffset;
    public static float currentOffset;
    public static float offsetDelta;
    public float avgFrameTime;
    public float frameTimeAccum;
    public float[] frameSamples = new float[3];

    public Runnable[] scheduledRunnables = null;

    /**
     * drawFrame sets this back to mediump before it draws, so a switchToHighp lasts only until the
     * next frame begins drawing.
     */
    public shaderPrecsions shaderPrecision = shaderPrecsions.mediump;

    public static int initStep = 0;

    // Set to true by keyboard and mouse input, false by controller input
    public static boolean lastInputFromKeyboard;


    public GameGDX(PlatformUtilities platformUtilities)
    {
        // Assigned first so that static code reaching GameGDX.instance finds this object even
        // before create() runs.
        instance = this;
        this.platformUtilities = platformUtilities;

        vibrationQueue = new GameVibrationQueue();
    }

    public static void noOp()
    {
    }


    public int lastTouchIndex = -1;

    /**
     * Only resets the start-up stage; the real setup runs later from render() through advanceInitStep.
     */
    @Override
    public void create()
    {
        initStep = 0;
    }

    /**
     * Runs one start-up stage per call and returns true while the frame should be spent on
     * start-up. Stage 0 moves to 1; stage 1 calls onResume and moves to 2; stage 2 returns true
     * without advancing until initStep becomes 3; stage 3 runs initialize and ends at 5; stage 5
     * calls resize() with the current size and moves to 6. From 6 on it returns false and render() runs
     * normal frames.
     */
    public final boolean advanceInitStep()
    {
        switch (initStep)
        {
            case 0:
                initStep++;
                return true;
            case 1:
                initStep++;
                platformUtilities.onResume();
                return true;
            case 2:
            case 4:
                return true;
            case 3:
                // initStep passes through 4 while initialize runs; a call that reads 4 in that
                // time only returns true.
                initStep++;
                initialize();
                initStep++;
                return true;
            case 5:
                initStep++;
                // Applies the current window size now that GameManager exists, because resize()
                // skips all viewport work while gameManager is null.
                resize(Gdx.app.getGraphics().getWidth(), Gdx.app.getGraphics().getHeight());
                return true;
        }

        return false;
    }

    public final void initialize()
    {
        loadCount = 0;
        mainThreadId = Thread.currentThread().getId();
        Controllers.addListener(this);
        Gdx.input.setInputProcessor(this);

        sb = new PolygonSpriteBatch();
        // When defaultShader is null, the batch keeps its built-in shader, which getShader then
        // returns and which is stored as defaultShader for drawFrame to restore.
        sb.setShader(defaultShader);
        defaultShader = sb.getShader();
        // Built from the two source strings of sb.getShader(), with every "mediump" in the second one
        // replaced by "highp"; used by switchToHighp.
        highpShader = new ShaderProgram(sb.getShader().getVertexShaderSource(), sb.getShader().getFragmentShaderSource().replace("mediump", "highp"));

        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(false);

        // Both the world size and the static reset are done before GameManager is constructed.
        GameManager.worldWidth = getVirtualWidth();
        GameManager.worldHeight = getVirtualHeight();
        StaticInitializer.resetStaticState();
        gameManager = new GameManager();

        // The mapper takes the manager, so it can only be built after construction.
        GameGDX.inputMapper = new UserToInputMapper(gameManager);

        // These hold references to the cameras' combined matrices, which libGDX updates in place,
        // so the draw passes follow camera changes without reassignment.
        projMatrix = GameManager.camera.gameCamera.combined;
        hudMatrix = GameManager.camera.guiCamera.combined;

        gameManager.trackLaunch();
        // initialized becomes true only after every step above has finished; the cursor is set
        // afterwards.
        initialized = true;
        setCursor();
    }

    @Override
    public void render()
    {
        // Returns for the whole start-up sequence, so no timing, logic or drawing happens until
        // initStep reaches 6.
        if (advanceInitStep()) return;

        platformUtilities.pauseAudio();
        // deltaNanos spans from the start of the previous render call to the start of this one and
        // is the divisor in updateFrameTime.
        deltaNanos = getNanoTime() - lastNanoTime;

        lastNanoTime = getNanoTime();

        long currentTimeMillis = System.currentTimeMillis();

        // Spins until at least targetFrameMillis have passed since the previous frame's timestamp.
        while (currentTimeMillis - lastTimeMillis < targetFrameMillis)
        {
            currentTimeMillis = System.currentTimeMillis();
        }

        long elapsedTimeMillis = currentTimeMillis - lastTimeMillis;
        // A gap above 80 ms, such as a stall or the first frame when lastTimeMillis is 0, counts
        // as one step, so logic does not run a burst of catch-up steps.
        if (elapsedTimeMillis > (targetFrameMillis*5)) {
            elapsedTimeMillis = targetFrameMillis;
        }

        lastTimeMillis = currentTimeMillis;
        frameAccumulator += elapsedTimeMillis;
        accumulatedTime = frameAccumulator;

        frameStartNanos=getNanoTime();

        // Each 16 ms in the accumulator runs one updateLogic, and a remainder of 4 ms or less is
        // dropped. E.g. 35 ms runs updates at 35 and 19, leaves 3 and clears it to 0; 20 ms runs
        // one update and drops the leftover 4.
        while (frameAccumulator >= targetFrameMillis)
        {
            updateLogic();
            frameAccumulator -= targetFrameMillis;
            if(frameAccumulator<=4){
                frameAccumulator=0;
            }
        }

        drawFrame();

        frameEndNanos=getNanoTime();
        // Records the work time of this frame as a fraction of the render-to-render interval: 8 ms
        // of work in a 16 ms interval records 0.5.
        updateFrameTime((float) (frameEndNanos-frameStartNanos)/deltaNanos);

        if(Storage.isDirty){
            Storage.save();
        }

        try
        {
            //To Run Methods in Thread
            if(pendingRunnables.size()>0){
                // Queued work runs on mainExecutor's single worker thread, not the render thread,
                // in queue order. The task takes and clears the list, then runs what it took.
                mainExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Runnable> toRun;
                        // Copying under the lock lets queueRunnable keep adding while this batch
                        // runs. If several frames submit tasks before the first one runs, the
                        // later tasks find the list empty and run nothing.
                        synchronized (GameGDX.getPendingRunnables()) {
                            toRun = new ArrayList<>(GameGDX.getPendingRunnables());
                            GameGDX.getPendingRunnables().clear();
                        }
                        // A runnable that throws ends this task, and the runnables after it in the
                        // copy do not run, since the shared list was already cleared.
                        for (int i = 0; i < toRun.size(); i++) {
                            toRun.get(i).run();
                        }
                    }
                });
            }
        } catch (Exception e)
        {
            // Only catches failures to submit, such as a rejection after dispose has shut the
            // executor down; exceptions inside the task stay in the executor's Future.
            e.printStackTrace();
        }
    }
    public static ArrayList<Runnable> getPendingRunnables() {
        return pendingRunnables;
    }

    public static void queueRunnable(Runnable runnable) {
        synchronized (pendingRunnables) {
            pendingRunnables.add(runnable);
        }
    }

    public void updateFrameTime(double renderTime)
    {
        // Average frame time over the last 60 frames.
        frameTimeAccum = (float) (frameTimeAccum + renderTime);
        frameCount++;
        if (frameCount == 60)
        {
            // Between updates avgFrameTime keeps the previous average, and it stays 0 until the
            // first 60 frames have passed.
            avgFrameTime = frameTimeAccum / 60;
            frameTimeAccum = 0;
            frameCount = 0;
        }

    }

    public boolean shouldShowRateApp(String state)
    {
        // launchCount is stored as text, and a non-numeric value makes parseInt throw. With
        // "even", a count of 4 shows the prompt and 3 does not; a state other than the three names
        // never shows it.
        int launchCount = Integer.parseInt(Storage.getValue("launchCount", "0"));
        boolean show = false;
        if (state.equals("even"))
        {
            if (launchCount % 2 == 0) show = true;
        } else if (state.equals("odd"))
        {
            if (launchCount % 2 != 0) show = true;
        } else if (state.equals("any"))
        {
            show = true;
        }

        String rateApp = Storage.getValue("rateApp", "NA");
        // Any stored rateApp value other than the default "NA" turns the prompt off, whatever the
        // state argument was.
        if (!rateApp.equals("NA")) show = false;

        return show;
    }

    public void switchToHighp()
    {
        // The switch holds only until drawFrame next starts, which puts defaultShader back.
        if (shaderPrecision != shaderPrecsions.highp)
        {
            shaderPrecision = shaderPrecsions.highp;
            sb.setShader(highpShader);
        }
    }


    public final void setCursor()
    {
        Pixmap pixMap = new Pixmap(Gdx.files.internal("cursor.png"));
        // The hotspot is the top-left pixel of cursor.png; the pixmap is released once the cursor
        // has been made from it.
        Cursor cursor = Gdx.graphics.newCursor(pixMap, 0, 0);
        pixMap.dispose();
        Gdx.graphics.setCursor(cursor);
    }

    /**
     * One worker thread each, so tasks submitted to the same executor run one at a time in
     * submission order.
     */
    public ExecutorService mainExecutor = Executors.newSingleThreadExecutor();
    public ExecutorService secondaryExecutor = Executors.newSingleThreadExecutor();


    public void notifyPlatformReady()
    {
        platformUtilities.flush();
    }

    /**
     * Static helper the loading thread's anonymous class uses to reset the count through the outer
     * instance; returns the value it stored.
     */
    public static int setLoadCount(GameGDX gdx, int i)
    {
        gdx.loadCount = i;
        return i;
    }

    /**
     * loadCount and isLoading change even when a live thread already exists; only the thread creation
     * is skipped.
     */
    public void startLoadingThread()
    {
        loadCount++;
        isLoading = true;
        if (loadingThread != null && loadingThread.isAlive())
        {
            Debug.print("Loading Thread Already Active for this instance !!");
            return;
        }

        // Named from the incremented loadCount and the current time in milliseconds.
        loadingThread = new Thread(loadCount + "_" + System.currentTimeMillis())
        {
            @Override
            public void run()
            {

                // While isLoading is true, this thread calls gameManager.update in a loop with no
                // pause, and updateLogic skips its own gameManager.update, so during loading only
                // this thread drives the manager.
                while (isLoading)
                {
                    try
                    {
                        // Stops as soon as the loadingThread field no longer refers to this
                        // thread.
                        if (Thread.currentThread().getId() == loadingThread.getId())
                        {
                            if(!Game.isVideoRewardShown&&!Game.isAnalyticsEnabled){
                                System.out.println("Loading Thread " + Thread.currentThread().getName() + " is Running ");
                            }
                            gameManager.update();
                        } else
                        {
                            Debug.print("ID does not match with current loading" + loadingThread.getName() + " thread, Breaking " + Thread.currentThread().getName());
                            break;
                        }
                    } catch (Exception e)
                    {
                        // Any exception from update ends the thread, and isLoading keeps whatever
                        // value it had.
                        System.out.println("Exit Loading Thread Inturrupted " + Thread.currentThread().getName());
                        break;
                    }

                }

                if(!Game.isVideoRewardShown){
                    System.out.println("Exiting, Work is done..." + Thread.currentThread().getName());

                }
                // Reached on every exit from the loop, so loadCount is 0 once the thread finishes.
                setLoadCount(GameGDX.this, 0);
            }
        };


        loadingThread.start();
    }


    public void scheduleNotification(int id, String input)
    {
        this.platformUtilities.scheduleNotification(id, input);
    }

    @Override
    public void pause()
    {
        isPaused = true;
        // gameManager is null until initStep 3 runs initialize, so before that pause and resume
        // only set the flag.
        if (gameManager != null)
        {
            gameManager.pause();
        }
    }

    public void exitApp()
    {
        PlatformService.sleepThread(100);
        Gdx.app.exit();
    }

    public String getAppName()
    {
        return this.platformUtilities.getAppName();
    }

    @Override
    public void resume()
    {
        isPaused = false;
        if (gameManager != null)
        {
            gameManager.resume();
        }
    }

    public String getPackageName()
    {
        return this.platformUtilities.getPackageName();
    }

    public void dispatchEvent(int id, String eventInfo)
    {
        gameManager.onUserInput(id, eventInfo);
    }

    public void dispatchResult(int id, int result, String[] values)
    {
        // A result of -111 is dropped and never reaches gameManager.
        if(result==-111) return;

        gameManager.onUserSelection(id, result, values);
    }

    @Override
    public void dispose() {
        // The null checks cover a dispose that runs before initialize has created the batch and
        // the shaders; defaultShader came from the batch, so it is only cleared here.
        if (sb != null) sb.dispose();
        defaultShader = null;
        if (highpShader != null) highpShader.dispose();
        // shutdown lets already submitted tasks finish but takes no new ones, so a later submit
        // from render is rejected and caught there.
        mainExecutor.shutdown();
        secondaryExecutor.shutdown();
        Gdx.app.exit();
    }

    public void resumeAudio()
    {
        this.platformUtilities.resumeAudio();
    }


    /**
     * Fixed virtual size 720 x 1280. The fill figures in drawFrame are divided by its area,
     * 921600.
     */
    public int getVirtualHeight()
    {
        return 1280;
    }

    public int getVirtualWidth()
    {
        return 720;
    }

    /**
     * screenWidth is 0 until resize() has run. Float division by 0 then gives Infinity or NaN, which
     * the int cast turns into Integer.MAX_VALUE or 0.
     */
    public int getScaledPointerX()
    {
        // E.g. pointer x 540 on a 1080-wide screen gives 720 * 540 / 1080 = 360.
        float scaledWidth = (getVirtualWidth() * Gdx.input.getX()) / (float) screenWidth;
        return (int) scaledWidth;
    }

    public int getScaledPointerY()
    {
        // Same scaling and the same behaviour before resize() as the X version; e.g. y 600 on a
        // 1920-high screen maps to 400.
        float scaledHeight = (getVirtualHeight() * Gdx.input.getY()) / (float) screenHeight;
        return (int) scaledHeight;
    }

    @Override
    public void resize(int width, int height)
    {
        {

            // Before initialize, a resize only stores the screen size.
            if (gameManager!=null) {

                GameManager.camera.screenViewport.update(width, height, false);
                GameManager.camera.gameViewport.update(width, height, false);

                int fh = GameManager.camera.gameViewport.getScreenHeight();
                float m = 1.35f;
                // Stretches the game viewport's screen height to at most 1.35 times its fitted
                // height, capped at the window height. E.g. window 2400 and fitted 1600 give mu =
                // min(2400, 2160) = 2160 and diff = 560.
                int mu = (int) Math.min(height, fh * m);
                int diff = mu - fh;

                GameManager.camera.gameViewport.setScreenHeight(mu);
                // The first time, y is moved down by half the added height (280 in that example),
                // so the taller viewport stays centred on the fitted area.
                if (viewportScreenY == -999) viewportScreenY = GameManager.camera.gameViewport.getScreenY() - diff / 2;
                viewportCenterOffset = (int) (GameManager.camera.screenViewport.getWorldHeight() - GameManager.camera.gameViewport.getWorldHeight()) / 2;
                GameManager.camera.gameViewport.setScreenY(viewportScreenY);

                // A zero width or height, such as a minimised window, leaves both offsets
                // untouched.
                if (width != 0 && height != 0) {
                    // 640 is half the 1280 virtual height; e.g. a value of 1000 gives currentOffset
                    // 140.
                    currentOffset = ((640 - (GameManager.camera.gameViewport.getWorldHeight() * 0.5f)));
                    // offsetDelta is how far currentOffset moved since the previous non-zero
                    // resize; the first such resize measures from 0.
                    offsetDelta = prevOffset - currentOffset;
                    prevOffset = currentOffset;
                }
            }
            // Stored after the viewport work, and also while gameManager is null, for the pointer
            // scaling methods.
            this.screenWidth = width;
            this.screenHeight = height;

        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button)
    {
        // Touch sets isEnabled true; most key presses in keyDown() set it false.
        GameManager.isEnabled = true;

        // Viewport.unproject writes into and returns the vector it is given, so touchPoint stays
        // the same object; the world coordinates are then truncated to ints before they are
        // forwarded.
        com.badlogic.gdx.math.Vector2 vec = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        touchPoint = vec;
        x = (int) vec.x;
        y = (int) vec.y;

        gameManager.onPointerPressed(pointer, x, y);
        if (gestureHandler != null)
        {
            // A new press starts a fresh swipe for this pointer before its first sample is added.
            gestureHandler.clearSwipe(pointer);
            gestureHandler.addSample(pointer, x, y);
        }

        return true;
    }
    public Vector2 touchPoint = new Vector2();

    @Override
    public boolean touchDragged(int x, int y, int pointer)
    {
        com.badlogic.gdx.math.Vector2 vec = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        touchPoint = vec;
        x = (int) vec.x;
        y = (int) vec.y;

        gameManager.onPointerDragged(pointer, x, y);

        if (gestureHandler != null)
        {
            gestureHandler.addSample(pointer, x, y);
        }

        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button)
    {

        com.badlogic.gdx.math.Vector2 vec = GameManager.camera.gameViewport.unproject(touchPoint.set(x, y));
        touchPoint = vec;
        x = (int) vec.x;
        y = (int) vec.y;

        gameManager.onPointerReleased(pointer, x, y);

        if (gestureHandler != null)
        {
            gestureHandler.addSample(pointer, x, y);
            // The release point is added as a sample before the pointer's gesture state is reset.
            gestureHandler.reset(pointer);
        }

        return true;
    }

    @Override
    public boolean keyDown(int keycode)
    {
        lastInputFromKeyboard = true;

        // BACK and the two volume keys leave GameManager.isEnabled as it was.
        if (keycode != Input.Keys.BACK && keycode != Input.Keys.VOLUME_DOWN && keycode != Input.Keys.VOLUME_UP)
        {
            GameManager.isEnabled = false;
        }

        // F11 toggles fullscreen
        if (keycode == Input.Keys.F11)
        {
            if (Gdx.graphics.supportsDisplayModeChange())
            {
                // Enters fullscreen in the current monitor's display mode; leaving it restores a
                // 720 x 1280 window.
                if (!Gdx.graphics.isFullscreen()) Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode(Gdx.graphics.getMonitor()));
                else Gdx.graphics.setWindowedMode(getVirtualWidth(), getVirtualHeight());
            }
        }

        inputMapper.keyPressed(keycode);
        // The debug entity editor gets keys only in debug mode and off Android, after the input
        // mapper has seen them.
        if (Debug.debugMode)
        {
            if (PlatformService.isAndroid() == false)
            {
                DebugEntityEditor.getInstance().onKeyPressed(keycode, 0);
            }
        }
        return true;
    }

    public long getNanoTime()
    {
        return System.nanoTime();
    }


    @Override
    public boolean mouseMoved(int screenX, int screenY)
    {
        // Returning false leaves the event unconsumed; the position reaches gameManager only after
        // initialize.
        lastInputFromKeyboard = true;
        if (gameManager != null)
        {
            gameManager.handleKeyHeld(screenX, screenY);
        }

        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY)
    {
        return false;
    }

    public void updateLogic()
    {
        // Cleared at each logic step rather than once per rendered frame.
        DebugScreenDisplay.frameUpdateCount = 0;
        DebugScreenDisplay.frameDrawCount = 0;

        // Skipped while the loading thread drives gameManager; gestures keep updating either way.
        if (isLoading == false)
        {
            inputMapper.update();
            gameManager.update();
            vibrationQueue.updateAll();
        }

        if (gestureHandler != null)
        {
            gestureHandler.update();
        }
    }


    public void drawFrame()
    {
        if (GameplayRecorder.isRecording)
        {
            GameplayRecorder.update();
        }


        ExtensionGDX.update(mainThreadId);

        // Undoes a switchToHighp from the previous frame before any pass draws.
        if (shaderPrecision == shaderPrecsions.highp)
        {
            sb.setShader(defaultShader);
            shaderPrecision = shaderPrecsions.mediump;
        }

        pixelFill = 0;
        textureFill = 0;
        drawCalls = 0;
        Bitmap.drawnBitmapCount = 0;

        // Each pass opens and closes its own batch, so the order in renderPasses decides layering;
        // a value outside 1 to 4 draws nothing.
        for (int i = 0, n = renderPasses.length; i < n; i++)
        {
            int drawType = renderPasses[i];

            switch (drawType)
            {
                case 1:

                    // Shake is applied to the camera before the world pass and painted over the
                    // HUD in pass 2.
                    if (CamTranslateShake.active || CamShakeSpine.active)
                    {
                        GameManager.camera.applyShake();
                    }
                    sb.begin();
                    sb.setProjectionMatrix(projMatrix);
                    gameManager.paint(sb,0.0f);
                    sb.end();
                    break;

                case 2:

                    sb.begin();
                    sb.setProjectionMatrix(hudMatrix);
                    gameManager.paintGui(sb);
                    vibrationQueue.drawEvents(sb);
                    if (CamTranslateShake.active || CamShakeSpine.active)
                    {
                        GameManager.camera.paintShake(sb);
                    }
                    sb.end();
                    break;
                case 3:
                    // The 3D pass does nothing while mb is null; when it runs it clears only the
                    // depth buffer, keeping the colour already drawn by the world pass.
                    if (mb != null)
                    {
                        mb.begin(GameManager.camera.gameCamera);
                        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
                        gameManager.paint3D(mb);
                        mb.end();
                        if (DebugScreenDisplay.enabled)
                        {
                            DebugScreenDisplay.addDebugText("rc_3D", drawCalls);
                        }
                    }
                    break;

                case 4:
                    sb.begin();
                    sb.setProjectionMatrix(projMatrix);
                    if (PolygonMap.getInstance() != null)
                    {
                        PolygonMap.getInstance().paintLayer(sb, PolygonMap.getInstance().drawLayer);
                    }
                    sb.end();
                    break;
            }
        }

        if (DebugScreenDisplay.enabled)
        {
            // E.g. a pixelFill of 1843200 shows as 2.000 screens.
            DebugScreenDisplay.addDebugText("pixel_fill (screens)", String.format("%.3f", pixelFill / (getVirtualWidth() * getVirtualHeight())));
            DebugScreenDisplay.addDebugText("texture_fill (screens)", String.format("%.3f", textureFill / (getVirtualWidth() * getVirtualHeight())));

            if (DebugScreenRecorder.isRecording())
            {
                DebugScreenRecorder.getInstance().paint(sb);
            }

            sb.begin();
            sb.setProjectionMatrix(hudMatrix);

            sb.end();
        }

    }

    @Override
    public boolean keyUp(int keycode)
    {
        lastInputFromKeyboard = true;
        // Key releases leave GameManager.isEnabled unchanged.
        inputMapper.keyReleased(keycode);

        if (Debug.debugMode)
        {
            if (PlatformService.isAndroid() == false)
            {
                DebugEntityEditor.getInstance().onKeyReleased(keycode, 0);
            }
        }
        return true;
    }

    @Override
    public boolean keyTyped(char character)
    {
        return false;
    }


    @Override
    public void connected(Controller controller)
    {
    }

    @Override
    public void disconnected(Controller controller)
    {
        if (gameManager != null)
        {
            // Only disconnection is forwarded; connected does nothing.
            gameManager.onControllerEvent(controller);
        }
    }

    @Override
    public boolean axisMoved(Controller controller, int axisCode, float value)
    {
        // When axisListener is set it gets axis events instead of the input mapper; every
        // controller handler returns false.
        lastInputFromKeyboard = false;
        if (axisListener != null)
        {
            axisListener.axisMoved(controller, axisCode, value);
        } else
        {
            inputMapper.axisMoved(controller, axisCode, value);
        }
        return false;
    }

    @Override
    public boolean buttonDown(Controller controller, int buttonCode)
    {
        lastInputFromKeyboard = false;
        inputMapper.buttonPressed(controller, buttonCode);
        return false;
    }

    @Override
    public boolean buttonUp(Controller controller, int buttonCode)
    {
        lastInputFromKeyboard = false;
        inputMapper.buttonReleased(controller, buttonCode);
        return false;
    }


    public void reportHomePressed()
    {
        // No event is logged while there is no current view.
        if (GameManager.currentView == null)
        {
            return;
        }
        try
        {
            DictionaryKeyValue<String, String> dict = new DictionaryKeyValue<String, String>();
            String placeName = GameManager.currentView.viewName;
            // An empty view name falls back to the numeric viewId.
            if (placeName.equals("")) placeName = GameManager.currentView.viewId + "";
            // Stays "NA" unless the view is one of the three listed types and that type's
            // currentScreen is set.
            String screenName = "NA";

            if (GameManager.currentView instanceof LudoMenuView) {
                if (LudoMenuView.currentScreen != null)
                    screenName = LudoMenuView.currentScreen.name;
            }
            else if (GameManager.currentView instanceof LudoGamePlayView) {
                if (LudoGamePlayView.currentScreen != null)
                    screenName = LudoGamePlayView.currentScreen.name;
            }
            else if (GameManager.currentView instanceof SnakesAndLaddersGamePlayView) {
                if (SnakesAndLaddersGamePlayView.currentScreen != null)
                    screenName = SnakesAndLaddersGamePlayView.currentScreen.name;
            }

            dict.put("place", placeName);
            dict.put("ScreenName", screenName);
            dict.put("streak", PlayerDataLudoGame.getStreak() + "");
            dict.put("streakSnL", PlayerDataLudoGame.getStreakSnL() + "");
            String baseGameMode = ScreenWinner.getGameModeName(GameManager.currentView, true);
            String secondaryGameMode = ScreenWinner.getGameModeName(GameManager.currentView, false);
            dict.put("baseGameMode", baseGameMode);
            dict.put("secondaryGameMode", secondaryGameMode);
            String totPlayers = ScreenWinner.getTotalPlayers(GameManager.currentView);
            dict.put("totalPlayers", totPlayers);

            AnalyticsManager.logEvent("HomePressed", dict, false);
        } catch (Exception e)
        {
            // An exception while building the event is printed, and the event is not logged.
            e.printStackTrace();
        }

    }


}
