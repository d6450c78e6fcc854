/*
 * Android activity that drives the game through the engine's controller callbacks. bootStrap
 * registers it as controller, shortload and shortLoadComplete load menu resources and show a
 * loading page, loadResources loads the full asset set, and concreatInit builds the game, removes
 * the loading page and sets the start menu state. The lifecycle methods forward resume and pause
 * to the payment factory, pause a running game and its audio on resume, log in on start and clear
 * the shared game context on destroy. afterDestroyed tears the game down and ends the process.
 */
package com.solbelor.ninjarush.hd2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import billingSDK.billingDemo.SmsPayFactory;

import com.solbelor.glengine3d.BuildOpition;
import com.solbelor.glengine3d.debug.Debug;
import com.solbelor.glengine3d.engine.audio.AudioCenter;
import com.solbelor.glengine3d.engine.scene.Scene2D;
import com.solbelor.glengine3d.engine.scene.SceneManager;
import com.solbelor.glengine3d.framework.GLGameActivity;
import com.solbelor.glengine3d.framework.IGameController;
import com.solbelor.glengine3d.framework.view.ReplicaView;
import com.solbelor.ninjarush.achievement.AchievementManager;
import com.solbelor.ninjarush.constants.AppConstants;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.game.LoadingPage;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.telbevia.game.ninjarushpk.R;
import com.telbevia.game.server.MDS_Login;

import javax.microedition.khronos.opengles.GL10;

public class NinjaRushActivity extends GLGameActivity implements IGameController {
    public static final int SHOW_USER_ENABLE_DIALOG = 700;
    public static final int SHOW_FIRST_PAGE_PROMOTION = 800;

    public static final int MESSGE_SHOW_AD = 1;
    public static final int MESSGE_HIDE_AD = 2;
    public static final int MESSGE_SHOW_RATE = 3;

    private LoadingPage _loadPage;

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // The payment factory is set up in onCreate, which Android runs before onResume and
        // onPause call getInstance on it.
        SmsPayFactory.init(this);
	}

    @Override
    public void concreatInit() {
    	Game.initGame(this);
    	// _loadPage is assigned only in shortLoadComplete, so that callback must have run before
    	// this one or this line throws a NullPointerException.
    	_loadPage.removeLoadingPage();
    	// onResume reacts to GAME, PAUSE and END_MENU, and START_MENU is none of them.
    	GameGlobalControl.status = GameGlobalControl.START_MENU;
    }

    @Override
    public void loadResources() {
        ResourceManager.load(this.getApplicationContext());
        AchievementManager.init(this.getApplicationContext());
    }

    @Override
	public void onResume() {
	    super.onResume();

	    // Resumes that happen while gamingUi is still unset skip the forced pause and go straight
	    // to the audio check.
	    if (Game.gamingUi != null) {
	        // Coming back during a run forces the pause screen, except in PK mode.
	        if (GameGlobalControl.status == GameGlobalControl.GAME && GameData.GameMode != GameData.PK_GAME_MODE) {
	            Game.gamingUi.goinPause();
	        }
	    }
	    // This reads status after goinPause may have run above, so any status that call sets is
	    // seen here when deciding to pause all audio.
	    if (GameGlobalControl.status == GameGlobalControl.PAUSE ||
	    		GameGlobalControl.status == GameGlobalControl.END_MENU) {
		    AudioCenter.getInstance().pauseAll();
	    }

        SmsPayFactory.getInstance().onResume(this);
      }

    @Override
    public void onPause(){
        super.onPause();
        SmsPayFactory.getInstance().onPause(this);
    }

    @Override
    public void shortLoadComplete() {
        // The scene is created under the shared tag with a black background before the loading
        // page is attached to it.
        Scene2D scene = SceneManager.getInstance().createScene2D(AppConstants.Scene2DTag);
        SceneManager.getInstance().setBackgroundColor(0, 0, 0, 1);
        _loadPage = new LoadingPage(scene, this);
    }

    @Override
    public void shortload(GL10 gl) {
        // Receives the GL handle because ResourceManager.shortload uploads its textures and fonts
        // straight to hardware.
        ResourceManager.shortload(gl, this.getApplicationContext());
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Runs on every onStart, so each return to the foreground initializes the login client
        // again and logs in with the device identifier from TelephonyManager.
        MDS_Login.init(1);

    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		MDS_Login.getInstance().login(tm.getDeviceId(), null);
    }

    @Override
    public void onStop () {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static Game.context once the activity is destroyed, so that static field no
        // longer holds a context.
        Game.context = null;
    }

    @Override
    public void bootStrap() {
        // The activity passes itself as the IGameController whose loading and init methods are
        // defined in this class.
        this.setController(this);
        Debug.debugMode = false;
        BuildOpition.setMutiSupport(false);
    }

    @Override
    protected void initGameView() {
        setContentView(R.layout.game_view);
        // The layout must contain a ReplicaView with id replica_view, or the cast fails; the
        // inherited _view field is set from it.
        _view = (ReplicaView) findViewById(R.id.replica_view);
    }

    private void showRateDialog(){
    	AlertDialog.Builder b = new AlertDialog.Builder(this)
        .setTitle(this.getString(R.string.rate_it_title))
        .setMessage(R.string.rate_it_desc)
        .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        })
        .setNegativeButton(R.string.cancel, null);
    b.show();
    }

	@Override
	public void afterDestroyed() {
		Game.destroy();
		// System.exit(0) ends the whole process after Game.destroy, so static state such as
		// ResourceManager's maps starts empty on the next launch.
		System.exit(0);
	}
}
