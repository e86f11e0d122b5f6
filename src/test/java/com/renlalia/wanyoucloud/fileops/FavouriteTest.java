/*
 * Stars and unstars a file with the same selection-bar button, checking the row's star, the toast
 * and the server's favourites list.
 */
package com.renlalia.wanyoucloud.fileops;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.renlalia.wanyoucloud.R;

import org.junit.Test;

/** Favourite and unfavourite, from the main screen's selection mode. */
public class FavouriteTest extends FileOpsTest {

    /**
     * Reads the first page, of up to 20, of the user's favourites from the server.
     */
    private JsonArray favourites() throws Exception {
        return api("favorite/getList", "{\"nodeType\":0,\"page\":1,\"pageSize\":20}").getAsJsonArray("list");
    }

    /**
     * The star is the iv_collect view inside the file's own row.
     */
    private boolean starred(String name) {
        return row(screen, name).findViewById(R.id.iv_collect).isShown();
    }

    @Test public void favouriteThenUnfavourite() throws Exception {
        put("notes.txt", "hello");
        put("todo.txt", "x");
        open("notes.txt");
        longPress(screen, "notes.txt");
        // The same tv_collect button both adds the favourite and, at the second press below,
        // removes it.
        click(screen.findViewById(R.id.tv_collect));
        idleUntil("the star", () -> starred("notes.txt"));
        assertEquals(str(R.string.collection_success), toast());
        assertEquals(1, favourites().size());
        // The server stores the full path under the user's home.
        assertEquals("/home/" + USER + "/notes.txt", favourites().get(0).getAsJsonObject().get("realPath").getAsString());

        longPress(screen, "notes.txt");
        click(screen.findViewById(R.id.tv_collect));
        idleUntil("the star to go", () -> !starred("notes.txt"));
        assertEquals(str(R.string.removed_favorites), toast());
        assertEquals(0, favourites().size());
    }
}
