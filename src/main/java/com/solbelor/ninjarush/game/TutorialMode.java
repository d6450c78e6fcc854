/*
 * Runs the tutorial overlay: a training label, a blinking instruction block with helper arrow and
 * finger sprites, and a pulsing skip button. A per-frame handler advances a counter, and every
 * tenth frame it calls the step method matching the static curStep. Each step swaps the text and
 * moves the helper sprites. Step 6, or tapping skip, leaves the tutorial and starts a regular
 * game.
 */
package com.solbelor.ninjarush.game;

import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.handler.lis.FClickListener;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.text.NativeTextSprite;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.telbevia.game.ninjarushpk.R;

public class TutorialMode {
	public GameNode2D _tutorialNode2d;
	private GameNode2D _instructionNode2d;

	private NativeTextSprite _instructTextSprite;
	private NativeTextSprite _modeTextSprite;
	private Sprite2D _helpImageSprite1;
	private Sprite2D _helpImageSprite2;
	private Sprite2D _cancelButton;

	private int _frameCount = 0;

	/**
	 * Static and read by logic every tenth frame. enterFirstStep sets it to 0, which has no case
	 * in the switch, so nothing changes until it becomes 1 to 6.
	 */
	public static int curStep = 0;

	/**
	 * Reads Game.context for strings and Game's resources, so it has to be built after both exist.
	 */
	public TutorialMode(GameNode2D gameNode2D) {
		_tutorialNode2d = gameNode2D.createNode();

		_instructionNode2d = _tutorialNode2d.createNode();
		_instructTextSprite = new NativeTextSprite(ResourceManager.font);
		_instructTextSprite.scaleSelf(0.8f);
		_modeTextSprite = new NativeTextSprite(ResourceManager.font);

		_tutorialNode2d.addChild(_modeTextSprite);

		_helpImageSprite1 = new Sprite2D(ResourceManager.textureMap.get("arrow1"));
		_helpImageSprite1.setVisible(false);

		_helpImageSprite2 = new Sprite2D();
		_helpImageSprite2.setVisible(false);

		_instructionNode2d.addChild(_instructTextSprite);
		_instructionNode2d.addChild(_helpImageSprite1);
		_instructionNode2d.addChild(_helpImageSprite2);
		_instructionNode2d.moveTo(100, 240);

		_modeTextSprite.setText(Game.context.getString(R.string.trainning));
		_modeTextSprite.moveTo(50, 400);

		_cancelButton = new Sprite2D(ResourceManager.textureMap.get("skip2"));
		_tutorialNode2d.addChild(_cancelButton);

		// pulse the skip button between scale 1.0 and 1.6
		_cancelButton.registeUpdate(new IUpdateHandler() {
			private int scaleFactor = 0;
			private int step = 1;
			private final int MAX = 20;

			@Override
			public void onUpdate() {
				int last = scaleFactor;
				scaleFactor += step;

				if (scaleFactor == MAX) {
					step = -1;
				} else if (scaleFactor == 0) {
					step = 1;
				}

				// Passes the ratio of the new factor to the previous one, so each call applies
				// only the change. Going from 0 to 1 passes 1.03/1.0 = 1.03, and going from 20 to
				// 19 passes 1.57/1.6.
				_cancelButton.scale((float) ((1 + 0.03 * scaleFactor) / (1 + 0.03 * last)));
			}
		});

		_cancelButton.registeClickListener(new FClickListener() {

			@Override
			public void onClick(float arg0, float arg1) {
				leaveTutorialMode();
			}
		});
		_cancelButton.moveTo(700, 330);
		// Intercepts touches so a tap on skip doesn't reach the game underneath.
		_cancelButton.setIntercept(true);

		_tutorialNode2d.registeUpdate(new IUpdateHandler() {
			int cnt = 0;

			@Override
			public void onUpdate() {
				logic();

				cnt++;

				// Flips the instruction block's visibility every 5 frames, making the text and
				// arrows blink.
				if (cnt == 5) {
					_instructionNode2d.setVisible(!_instructionNode2d.isVisible());
					cnt = 0;
				}
			}

		});

		_frameCount = 0;
	}

	/**
	 * Shows the overlay and hides both helpers, so arrows left over from an earlier run don't
	 * appear.
	 */
	public void enterFirstStep() {
		curStep = 0;
		Game.tutorialMode._tutorialNode2d.setVisible(true);
		_helpImageSprite1.setVisible(false);
		_helpImageSprite2.setVisible(false);
		_instructTextSprite.setText(Game.context.getString(R.string.tutorial_step_1));
	}

	public void enterSecondStep() {
		_instructTextSprite.setText(Game.context.getString(R.string.tutorial_step_2));
	}

	/**
	 * The arrow's bottom-right corner is placed at the first dart button's top-left corner, so
	 * gamingUi must already exist.
	 */
	public void enterThirdStep() {
		_instructTextSprite.setText(Game.context.getString(R.string.tutorial_step_3));
		_helpImageSprite1.setTextureRegion(ResourceManager.textureMap.get("arrow3"));
		_helpImageSprite1.moveBRTo(Game.gamingUi._dartButton1.left(),
				Game.gamingUi._dartButton1.top());
		_helpImageSprite1.setVisible(true);
		_helpImageSprite1.moveTop();
	}

	/**
	 * For Spanish text the arrow is lifted 30 pixels. The finger is then hung from the arrow's
	 * centre and bottom.
	 */
	public void enterForthStep() {
		_instructTextSprite.setText(Game.context.getString(R.string.tutorial_step_4));
		_helpImageSprite1.setTextureRegion(ResourceManager.textureMap.get("arrow1"));
		_helpImageSprite2.setTextureRegion(ResourceManager.textureMap.get("finger"));
		if(ResourceManager.language.equalsIgnoreCase("es")) {
			_helpImageSprite1.moveTLTo(_instructTextSprite.left(),
					_instructTextSprite.bottom()-30);
		} else {
			_helpImageSprite1.moveTLTo(_instructTextSprite.left(),
					_instructTextSprite.bottom());
		}
		
		_helpImageSprite2.moveTLTo(_helpImageSprite1.centerX(),
				_helpImageSprite1.bottom());
		_helpImageSprite2.setVisible(true);
		_helpImageSprite2.moveTop();
	}

	public void enterFifthStep() {
		_instructTextSprite.setText(Game.context.getString(R.string.tutorial_step_5));
		_helpImageSprite1.setTextureRegion(ResourceManager.textureMap.get("arrow2"));
	}

	/**
	 * Both helpers are hidden because the last instruction needs no pointer.
	 */
	public void enterSixthStep() {
		_instructTextSprite.setText(Game.context.getString(R.string.tutorial_step_6));
		_helpImageSprite1.setVisible(false);
		_helpImageSprite2.setVisible(false);
	}

	/**
	 * restartRegularGame sets the mode again, resets the run and starts the background music.
	 */
	public void leaveTutorialMode() {
		GameData.GameMode = GameData.REGULAR_GAME_MODE;
		_tutorialNode2d.setVisible(false);

		GameGlobalControl.restartRegularGame();
	}

	/**
	 * Returns early on 9 of every 10 frames. While curStep stays the same, its step method runs
	 * again every tenth frame, setting the same text and positions.
	 */
	private void logic() {
		_frameCount++;
		if (_frameCount == 10) {
			_frameCount = 0;
		} else {
			return;
		}

		switch (curStep) {
		case 1:
			enterSecondStep();
			break;
		case 2:
			enterThirdStep();
			break;
		case 3:
			enterForthStep();
			break;
		case 4:
			enterFifthStep();
			break;
		case 5:
			enterSixthStep();
			break;
		case 6:
			leaveTutorialMode();
			break;
		}
	}
}
