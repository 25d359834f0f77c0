package com.ralbedor.thedailywheel.activity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralbedor.thedailywheel.Host;
import com.ralbedor.thedailywheel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private static AboutActivity about(String language, int page) {
        // The language is stored before the screen is created; apply updates the in-memory
        // preferences at once, so the new screen reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MANDALA KIT LANG", 0).edit().putString("selectedLang", language).apply();
        return (AboutActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class).putExtra("Bundle", page));
    }

    private static String text(AboutActivity about, int id) {
        return ((TextView) about.findViewById(id)).getText().toString();
    }

    @Test
    public void eachPageShowsTheTextOfTheChosenLanguage() {
        AboutActivity terms = about("русский", 2002);
        assertEquals(terms.getString(R.string.str_terms_privacy), text(terms, R.id.tv_title));
        assertTrue(text(terms, R.id.txt_content).startsWith("Мы храним только то, что нужно приложению"));
        // On the terms page the bottom text view is GONE, not merely empty.
        assertEquals(View.GONE, terms.findViewById(R.id.txt_bottom_content).getVisibility());

        AboutActivity copyright = about("English", 2003);
        assertTrue(text(copyright, R.id.txt_content).startsWith("The texts, audios and videos of this app are protected by copyright."));
        assertEquals(copyright.getString(R.string.str_copy_right_content), text(copyright, R.id.txt_bottom_content));
    }
}
