package com.zenvenor.oddjobs;
import com.zenvenor.oddjobs.activity.*;
import com.zenvenor.oddjobs.utils.PreferenceManager;
import org.junit.Test;
public class TmpAccountProbe extends AppTestBase {
    @Test public void probe() {
        RegisterActivity reg = launch(RegisterActivity.class, null);
        type(reg, R.id.telephone_num, "13800000055");
        click(reg, R.id.getcode);
        waitUntil(() -> backend.db.codes.get("13800000055#1") != null);
        settle(300);
        type(reg, R.id.pswd, "p");
        type(reg, R.id.checknum, backend.db.codes.get("13800000055#1"));
        click(reg, R.id.regist);
        waitUntil(reg::isFinishing);
        System.out.println("PROBE after register " + PreferenceManager.getInstance().getIsLogn());
        launch(WelcomActivity.class, null);
        settle(2500);
        System.out.println("PROBE after relaunch " + PreferenceManager.getInstance().getIsLogn());
    }
}
