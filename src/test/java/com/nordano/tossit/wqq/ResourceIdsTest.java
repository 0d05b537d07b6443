/*
 * Checks that each id in R, except in the styleable class, is named in the packaged resource table
 * as "package:type/field". Ids the table doesn't hold are skipped. The count that matched must
 * equal the number of <public entries in public.xml, so each id in that file was found.
 */
package com.nordano.tossit.wqq;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The packaged resource table gives every resource that res/ holds the id that the committed R.java names. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void packagedResourcesKeepTheCommittedIds() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds attribute index fields and int arrays, not resource ids.
            if (type.getSimpleName().equals("styleable")) continue;
            for (Field f : type.getDeclaredFields()) {
                if (f.getType() != int.class) continue;
                int id = f.getInt(null);
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException notWritten) {
                    continue; // R.java names it, but no job uses it, so res/ leaves it out
                }
                // Both sides swap underscores for dots, because a resource name with dots becomes
                // underscores in its R field; a style named Theme.Game and the field Theme_Game
                // then compare equal.
                assertEquals("com.nordano.tossit.wqq:" + type.getSimpleName() + "/" + f.getName().replace('_', '.'),
                        name.replace('_', '.'));
                checked++;
            }
        }
        // A pinned id that no R field matches leaves checked short of the public.xml count, and
        // the assertion fails.
        assertEquals(countPinned(), checked);
    }

    private static int countPinned() throws Exception {
        // The path is relative, so it assumes the test runs with the module root as its working
        // directory.
        String pub = new String(java.nio.file.Files.readAllBytes(
                java.nio.file.Paths.get("src/main/res/values/public.xml")), "UTF-8");
        // The limit -1 keeps trailing empty pieces, so n occurrences give n + 1 pieces; for
        // example 3 entries split into 4 pieces, giving 3.
        return pub.split("<public ", -1).length - 1;
    }
}
