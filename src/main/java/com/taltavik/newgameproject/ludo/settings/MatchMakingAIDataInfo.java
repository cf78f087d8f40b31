package com.taltavik.newgameproject.ludo.settings;

import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.ludo.AIData;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * AI data used for match making, stored by index
 * */
public class MatchMakingAIDataInfo {

    public static DictionaryKeyValue aiDataByIndex;
    public static DictionaryKeyValue aiDataCache;
    public static DictionaryKeyValue aiDataBackup;

    /**
     * Returns null until initialize has run.
     */
    public static AIData getAIData(int agentIndex){

        if (aiDataByIndex != null)
            return (AIData) aiDataByIndex.get(agentIndex + "");

        return null;
    }

    public static void initialize(){
        // Made outside the dispose lists: the opponents found must outlive the menu's disposal.
        boolean track = ListsToDisposeLists.addToDisposeList;
        ListsToDisposeLists.addToDisposeList = false;
        aiDataByIndex = new DictionaryKeyValue();
        aiDataCache = new DictionaryKeyValue();
        aiDataBackup = new DictionaryKeyValue();
        ListsToDisposeLists.addToDisposeList = track;
    }

    /**
     * Throws if initialize has not been called. Shares string keys with getAIData.
     */
    public static void setAIData(int seatIndex, AIData aiData){
        aiDataByIndex.put(seatIndex+"", aiData);
    }

}
