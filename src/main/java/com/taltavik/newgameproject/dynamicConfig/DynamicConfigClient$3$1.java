package com.taltavik.newgameproject.dynamicConfig;

import com.taltavik.platform.PlatformService;

class DynamicConfigClient$3$1 implements Runnable {
    public final DynamicConfigClient$3 this$0;

    public DynamicConfigClient$3$1(DynamicConfigClient$3 hc) {
        this$0 = hc;
    }

    @Override
    public void run() {
        // Posted to the render thread by the outer runnable. The dialog offers a single OK button.
        PlatformService.showDialogWithButtons(10022, this$0.title, this$0.message, new String[]{"OK"});
    }
}
