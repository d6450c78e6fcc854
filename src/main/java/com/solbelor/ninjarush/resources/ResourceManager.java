/*
 * Static store for the game's textures, fonts, texture regions and audio, filled in two steps.
 * shortload needs a live GL handle and uploads the menu and mode backgrounds plus four fonts
 * straight to hardware. load needs only a Context: it loads the gameplay backgrounds, builds one
 * region map from the JSON atlas files, and creates music and sound objects keyed by name. Other
 * classes read these public static fields directly, so textureMap, getArray and any region lookup
 * work only after load has run.
 */
package com.solbelor.ninjarush.resources;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.solbelor.glengine3d.engine.audio.AudioCenter;
import com.solbelor.glengine3d.engine.audio.Music;
import com.solbelor.glengine3d.engine.audio.Sound;
import com.solbelor.glengine3d.engine.world3d.node.text.font.Font;
import com.solbelor.glengine3d.engine.world3d.node.text.font.FontManager;
import com.solbelor.glengine3d.opengl.texture.Texture;
import com.solbelor.glengine3d.opengl.texture.TextureManager;
import com.solbelor.glengine3d.opengl.texture.TextureRegion;
import com.telbevia.game.ninjarushpk.R;

import java.util.HashMap;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class ResourceManager {
    //background
    public static Texture bg1, bg2, overbg;

    //menu
    public static Texture menuBg;
    public static Texture rankListViewBg;
    public static Texture pkViewBg;
    public static Texture pkLoadingViewBg;
    public static Font font;
    public static Font font2, fontPKSearching, fontPKRemainTime;

    /**
     * Default locale language code, captured in load and used there to choose the Chinese UI
     * atlas.
     */
    public static String language;

    /**
     * Both audio maps exist from class load but stay empty until load; "bg", "run" and "wind" go
     * into musicsMap and the other keys into soundsMap, so callers must look in the right map.
     */
    public static HashMap<String, Sound> soundsMap = new HashMap<String, Sound>();
    public static HashMap<String, Music> musicsMap = new HashMap<String, Music>();
    /**
     * Null until load assigns it; DartManager and getArray call get on it.
     */
    public static HashMap<String, TextureRegion> textureMap;

    public static void shortload(GL10 gl, Context ctx) {
        menuBg = TextureManager.getInstance().loadBitmapDirectToHardWare(gl, ctx.getResources(), R.drawable.menubg);
        rankListViewBg = TextureManager.getInstance().loadBitmapDirectToHardWare(gl, ctx.getResources(), R.drawable.rankbg);
        pkViewBg = TextureManager.getInstance().loadBitmapDirectToHardWare(gl, ctx.getResources(),R.drawable.pkbg);
        pkLoadingViewBg = TextureManager.getInstance().loadBitmapDirectToHardWare(gl, ctx.getResources(),R.drawable.blankbg);
        Paint paint = new Paint();
        // b.ttf comes from the app's assets at size 50; font is the only font whose glyphs are
        // created here, limited to ASCII letters, "!", ",", "." and space.
        Typeface face = Typeface.createFromAsset(ctx.getAssets(), "b.ttf");
        paint.setTextSize(50);
        paint.setTypeface(face);
        // Each font gets a 1024 by 512 glyph texture.
        font = FontManager.getInstance().createFontDirectToHardware(paint, 1024, 512, gl);
        font.createLetters("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ!,. ");

        //Create font 2
        Paint paint2 = new Paint();
        // The other three fonts use the system monospace face at 28, 40 and 28 points, the last
        // drawn in red.
        Typeface face2 = Typeface.create("monospace", Typeface.NORMAL);
        paint2.setTextSize(28);
        paint2.setTypeface(face2);
        font2 = FontManager.getInstance().createFontDirectToHardware(paint2, 1024, 512, gl);

        //Create pkfont
        Paint paint3 = new Paint();
        Typeface face3 = Typeface.create("monospace", Typeface.NORMAL);
        paint3.setTextSize(40);
        paint3.setTypeface(face3);
        fontPKSearching= FontManager.getInstance().createFontDirectToHardware(paint3, 1024, 512, gl);

        Paint paint4 = new Paint();
        Typeface face4 = Typeface.create("monospace", Typeface.NORMAL);
        paint4.setTextSize(28);
        paint4.setTypeface(face4);
        paint4.setColor(Color.RED);
        fontPKRemainTime = FontManager.getInstance().createFontDirectToHardware(paint4, 1024, 512, gl);
    }

    public static void load(Context ctx) {
	    language = Locale.getDefault().getLanguage();

    	// Unlike shortload, these textures go through loadBitmap without a GL handle.
    	bg1 = TextureManager.getInstance().loadBitmap(ctx.getResources(),R.drawable.bg0_1);
    	bg2 = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.bg0_2);
    	overbg = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.b_page);

    	Texture ninja = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.ninja);
    	Texture ui = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.ui);
		Texture ui20 = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.ui20);
		Texture ui21 = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.ui21);
		Texture ui22 = TextureManager.getInstance().loadBitmap(ctx.getResources(), R.drawable.ui22);


    	String ui20JsonFileName = "ui20.json";
    	String ui21JsonFileName = "ui21.json";
    	String ui22JsonFileName = "ui22.json";
    	String uiJsonFileName;

        // equalsIgnoreCase matches "zh" in any letter case; every other language falls back to
        // ui.json.
        if (language.equalsIgnoreCase("zh")) {
        	uiJsonFileName = "ui-zh.json";
		} else {
			uiJsonFileName = "ui.json";
		}

        // The two arrays pair by index, so JSON file i describes the regions of texture i; a new
        // atlas must go into both arrays at the same position.
        String [] jsonfiles = {"ninja.json", uiJsonFileName, ui20JsonFileName, ui21JsonFileName, ui22JsonFileName};
        Texture[] textures = {ninja, ui, ui20, ui21, ui22};
        textureMap = TextureManager.getInstance().createRegions(ctx, jsonfiles, textures);

        // These string keys are the names other classes pass when they look up music or sounds.
        musicsMap.put("bg", AudioCenter.getInstance().createMusic(ctx, R.raw.bg));

        soundsMap.put("changed", AudioCenter.getInstance().createSound(ctx, R.raw.changed));
        soundsMap.put("changing", AudioCenter.getInstance().createSound(ctx, R.raw.changing));
        soundsMap.put("dead", AudioCenter.getInstance().createSound(ctx, R.raw.dead));
        soundsMap.put("eat", AudioCenter.getInstance().createSound(ctx, R.raw.eat));
        soundsMap.put("enemy_die", AudioCenter.getInstance().createSound(ctx, R.raw.enemy_die));
        soundsMap.put("hurt", AudioCenter.getInstance().createSound(ctx, R.raw.hurt));
        soundsMap.put("jump", AudioCenter.getInstance().createSound(ctx, R.raw.jump));
        soundsMap.put("land", AudioCenter.getInstance().createSound(ctx, R.raw.land));

        musicsMap.put("run", AudioCenter.getInstance().createMusic(ctx, R.raw.run));
        soundsMap.put("shoot", AudioCenter.getInstance().createSound(ctx, R.raw.shoot));
        soundsMap.put("sword", AudioCenter.getInstance().createSound(ctx, R.raw.sword));

        musicsMap.put("wind", AudioCenter.getInstance().createMusic(ctx, R.raw.wind));

        soundsMap.put("woop", AudioCenter.getInstance().createSound(ctx, R.raw.woop));
    }

    /**
     * Returns regions in argument order, so getArray("a", "b") gives region a then region b. An
     * unknown name leaves null in its slot, no arguments give an empty array, and a call before
     * load throws because textureMap is still null.
     */
    public static TextureRegion[] getArray(String...strings) {
    	int len = strings.length;
    	TextureRegion[] trs = new TextureRegion[len];
    	for (int i=0;i<len;i++) {
    		trs[i] = textureMap.get(strings[i]);
    	}
    	return trs;
    }
}
