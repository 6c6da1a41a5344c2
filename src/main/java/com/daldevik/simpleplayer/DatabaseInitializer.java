/*
 * Sets up the DBFlow manager with the app context, and repeats that setup whenever asking the
 * manager for its context throws.
 */
package com.daldevik.simpleplayer;

import com.mirovex.v1.app.AppContext;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;

public class DatabaseInitializer {
    public static void initDatabase() {
        // With no app context nothing is set up, so a later checkDatabase call tries again.
        if (AppContext.getContext()!=null){
            FlowConfig config = new FlowConfig.Builder(AppContext.getContext()).build();
            FlowManager.init(config);
        }
    }

    public static void checkDatabase(){
        try{
         FlowManager.getContext();
        }catch (Exception e){
            initDatabase();
        }
    }
}
