package com.pelvorix.vbox.main.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PackageTablesTest {

    @Test
    public void loginListsSaveAfterAnUpgradeFromVersion2() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase v2 = context.openOrCreateDatabase(VbDatabaseHelper.DATABASE_NAME, Context.MODE_PRIVATE, null);
        PackageTables.createTables(v2);
        v2.setVersion(2);
        v2.close();

        PackageTables.saveGpLoginPackages(context, Collections.singletonList("com.gp.game"), 1);
        PackageTables.saveFbLoginPackages(context, Collections.singletonList("com.fb.app"), 1);
        assertEquals(Collections.singletonList("com.gp.game"), PackageTables.queryGpLoginPackages(context, PackageTables.TYPE_GP));
        assertEquals(Collections.singletonList("com.fb.app"), PackageTables.queryFbLoginPackages(context, PackageTables.TYPE_FACEBOOK));
    }
}
