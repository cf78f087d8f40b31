// Stand-in for RI's own ANR watchdog (not in anrwatchdog 1.4.0): made and left idle here.
package com.github.anrwatchdog;

public class RIAnrWatchDog {
    public RIAnrWatchDog() {
    }
}
