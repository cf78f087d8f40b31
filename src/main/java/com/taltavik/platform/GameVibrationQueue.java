/*
 * Keeps three fixed vibration slots, each a small state machine of DEAD, ALIVE and SLEEP timed by
 * a frame timer. startVibration with interruption claims the first DEAD slot and puts every other
 * ALIVE slot to sleep; without interruption it only resets all slots. updateAll, called once per
 * logic step, ticks the timers; when a slot finishes it is cleared, and sleeping slots resume with
 * the time they had left.
 */
package com.taltavik.platform;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Timer;

public class GameVibrationQueue
{
    public VibrationEvent[] events;
    /**
     * Shared by every queue, so ids keep rising across instances: the first queue's slots get 1, 2
     * and 3.
     */
    public static int idCounter = 0;

    public GameVibrationQueue()
    {
        events = new VibrationEvent[3];

        for (int i = 0; i < events.length; i++)
        {
            events[i] = new VibrationEvent();
        }
    }

    public void drawEvents(PolygonSpriteBatch gb)
    {
    }

    public final void resetAll()
    {

        for (int i = 0; i < events.length; i++)
        {
            VibrationEvent e = events[i];
            e.reset();
        }
    }

    /**
     * Call once per logic step, because isDone advances each awake timer. When any slot finishes, it is
     * reset and every sleeping slot resumes.
     */
    public void updateAll()
    {
        for (int i = 0; i < events.length; i++)
        {
            // isDone is called for ALIVE and DEAD slots alike; SLEEP slots are not ticked, so they
            // keep their elapsed count.
            if (events[i].state != SLEEP && events[i].isDone())
            {
                events[i].reset();
                for (int j = 0; j < events.length; j++)
                {
                    events[j].wake();
                }
            }
        }
    }

    public void startVibration(float leftMotor, float rightMotor, int durationMillis, boolean interruptEvents)
    {
        int index = -1;

        if (interruptEvents == true)
        {
            for (int i = 0; i < events.length; i++)
            {
                if (events[i].start(leftMotor, rightMotor, durationMillis) == true)
                {
                    index = i;
                    break;
                }
            }

            for (int i = 0; i < events.length; i++)
            {
                // If no slot was DEAD, index stays -1, no slot starts, and every ALIVE slot is put
                // to sleep.
                if (i != index) events[i].sleep();
            }
        } else
        {
            resetAll();
        }
    }

    public class VibrationEvent
    {
        public int id;
        public float leftStrength;
        public float rightStrength;
        public Timer timer;
        public int state;

        public VibrationEvent()
        {
            timer = new Timer(1);
            id = ++idCounter;
            state = DEAD;
        }

        public boolean start(float leftMotor, float rightMotor, int durationMillis)
        {
            if (state == DEAD)
            {
                this.leftStrength = leftMotor;
                this.rightStrength = rightMotor;

                state = ALIVE;

                // E.g. 250 ms becomes a duration of 0.25 s.
                timer.setDurationSeconds(durationMillis / (float) 1000);
                timer.start();
                return true;
            }
            return false;
        }

        public void reset()
        {
            state = DEAD;
            this.leftStrength = 0;
            this.rightStrength = 0;
            timer.stop();
        }

        public void sleep()
        {
            if (state == ALIVE)
            {
                state = SLEEP;
            }
        }

        public boolean isDone()
        {
            return timer.update(1);
        }

        public boolean wake()
        {
            if (state == SLEEP)
            {
                // Remaining frames at 60 fps converted to milliseconds
                int remainingMillis = (int) ((((timer.getDuration() - timer.getElapsedFrames()) / 60.0f) * 1000.0f));
                timer.setDurationSeconds(remainingMillis / (float) 1000);
                timer.start();
                state = ALIVE;
                return true;
            }
            return false;
        }

        @Override
        public String toString()
        {
            if (state == ALIVE) return "ALIVE: " + timer.getElapsedFrames();
            else if (state == DEAD) return "DEAD";
            else if (state == SLEEP) return "SLEEP: " + timer.getElapsedFrames();
            else return state + "";
        }

    }


    /**
     * State codes for the slots; each new slot starts DEAD.
     */
    public static final int DEAD = 1;
    public static final int ALIVE = 2;
    public static final int SLEEP = 3;


}
