/*
 * Runs the player character: it builds an animated sprite, a pool of rope segments, two afterimage
 * trails and effect sprites, then registers one per-frame update handler and one screen-touch
 * handler on the sprite. Each frame it counts down invincibility, redraws the trails and ends the
 * run if the sprite drops off the bottom. It then updates the state from the current speed and
 * checks ground contact, or runs the dart-form timer instead, and finally applies speed to
 * position. Vertical motion is a speed plus a per-frame acceleration, with positive values meaning
 * upward. Above a midline, that speed is handed to the environment so the world scrolls instead of
 * the sprite. Taps throw a rope or jump, horizontal swipes switch the scroll speed, and public
 * methods let other game code hurt, attack, restart, hide, resume or transform the character.
 */
package com.solbelor.ninjarush.game.role;

import com.solbelor.glengine3d.engine.audio.Music;
import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.handler.lis.FTouchListener;
import com.solbelor.glengine3d.engine.time.Clock;
import com.solbelor.glengine3d.engine.touch.AbsTouchEvent;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.AnimitedSprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.Action;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.FrameSequence2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.FrameSequenceListener;
import com.solbelor.glengine3d.math.geom.Point2f;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.GameGlobalControl;
import com.solbelor.ninjarush.game.TutorialMode;
import com.solbelor.ninjarush.game.environment.GroundManager;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.Utils;

public class Ninja {
	/**
	 * Gravity added to the speed every frame. A full jump starts at 17, so speed turns negative
	 * after 14 frames (17 - 14 * 1.3 = -1.2), which is when the UP state switches to DOWN.
	 */
	private final static float AccerNum = -1.3f;
	/**
	 * Value ropeX takes whenever the rope is hidden.
	 */
	private static final float INVALID_ROPE_POS = -300;
	/**
	 * Used as the full-jump speed, as the fall-speed clamp and as the tolerance passed to the
	 * ground collision test.
	 */
	public static final int NINJA_MAX_SPEED = 17;
	// node
	public AnimitedSprite2D sprite;

	// Shadows
	public static final int SHADOW_COUNT = 6;
	/**
	 * Afterimage sprites. Index SHADOW_COUNT - 1 follows the character most closely, and lower
	 * indices trail further behind.
	 */
	private Sprite2D[] _runShadow = new Sprite2D[SHADOW_COUNT];
	private Sprite2D[] _toDartShadow = new Sprite2D[SHADOW_COUNT];
	private float ropeX = -1;
	/**
	 * Ring of past vertical positions for the run trail, stored with the environment offset
	 * removed so the trail scrolls with the world.
	 */
	private float[] shadowy = new float[SHADOW_COUNT];
	/**
	 * Jumps since the last landing or rope catch. A tap can jump only while this is below 2, which
	 * allows a double jump.
	 */
	private int _jumpCnt = 0;

	private NinjaState _state;

	private float _ninjaSpeed;

	private float _ninjaAcc;
	private GameNode2D _runShadowNode;
	private GameNode2D _toDartShadowNode;
	public final static int ROPE_GAP = 20;
	/**
	 * True while swiping has put the environment into its faster scroll. Collision handling uses
	 * it to choose which speed to restore after the environment stops.
	 */
	private boolean _runAccerlerated = false;

	/**
	 * Fixed pool of rope segments. A thrown rope never uses more than these 40.
	 */
	private Sprite2D[] _ropeNode = new Sprite2D[40];

	/**
	 * Number of pooled segments the current rope shows. It is set once per throw and zeroed by
	 * hideRope.
	 */
	private int visibleRopeCnt = 0;
	private boolean existRope = false;

	/**
	 * Horizontal position the character is placed at on restart.
	 */
	private final static int steadyNinjaX = 100;

	/**
	 * These Action objects are passed both to the frame sequences built in initSprite and to
	 * setAction, which switches the sprite between those sequences.
	 */
	static private final Action ACTION_RUN = new Action(1);
	static private final Action ACTION_UP = new Action(2);
	static private final Action ACTION_DOWN = new Action(3);
	static private final Action ACTION_ONROPE = new Action(4);
	static private final Action ACTION_FLY = new Action(5);
	static private final Action ACTION_ATTACK = new Action(6);
	static private final Action ACTION_ADD_BLOOD = new Action(7);
	static private final Action ACTION_ADD_DART = new Action(8);
	static private final Action ACTION_TODART_READY = new Action(8);
	static private final Action ACTION_TODART_GO = new Action(9);
	static private final Action ACTION_TODART_EXIT = new Action(10);
	static private final Action ACTION_HURT = new Action(11);
	static private final Action ACTION_BLOOD_HURT = new Action(12);

	private AnimitedSprite2D blood;
	/**
	 * Action to return to when the attack animation ends.
	 */
	private Action lastAction = ACTION_DOWN;

	private boolean _invincible = false;

	/**
	 * Update frames counted during the current invincibility window. The window closes when this
	 * reaches 10.
	 */
	private int _invincibleCnt = 0;

	/**
	 * Accumulated Clock.frameDuration() while in the dart form's GO animation. Recovery happens at
	 * 4000.
	 */
	private long _toDartDuration = 0L;

	private Action _actionBeforeHurt;

	private AnimitedSprite2D _afterBlood;

	private AnimitedSprite2D _afterDart;

	/**
	 * While the world is scrolling instead of the sprite, this holds where the sprite's bottom
	 * would be. -1 means the sprite is moving itself.
	 */
	private float originPos = -1;
	private boolean needMoveFlag = false;
	/**
	 * Set on the frame control is handed back to the sprite, so the next ninjaMove call asks the
	 * environment to resume its steady vertical state.
	 */
	private boolean nearZeroFlag = false;
	private float[] dartShadowY = new float[SHADOW_COUNT];

	/**
	 * clearForRestart has to run last, because it touches sprites created by every init method.
	 */
	public Ninja(GameNode2D node) {

		initRope(node);
		initShadow(node);
		initSprite(node);
		initAddons(node);
		clearForRestart();
	}

	private float get_ninjaAcc() {
		return _ninjaAcc;
	}

	private float get_ninjaSpeed() {
		return _ninjaSpeed;
	}

	private void set_ninjaAcc(float acc) {
		_ninjaAcc = acc;
	}

	/**
	 * While the world is scrolling, every speed change is mirrored, negated, into the
	 * environment's vertical speed. Rising by 5 therefore scrolls the world down by 5.
	 */
	private void set_ninjaSpeed(float speed) {
		if (needMoveFlag) {
			Game.environment.set_ySpeed(-speed);
		}
		_ninjaSpeed = speed;
	}

	// Above the midline the environment scrolls vertically instead of the ninja moving
	private void ninjaMove() {
		// The speed is updated before it is applied, so a jump setting 17 moves the sprite 17 -
		// 1.3 = 15.7 on the first frame.
		set_ninjaSpeed(get_ninjaSpeed() + get_ninjaAcc());

		if (needMoveFlag) {
			sprite.move(0, 0);
			originPos += get_ninjaSpeed();
		} else
			sprite.move(0, get_ninjaSpeed());

		// This runs before the checks below, so the resume happens one frame after the handoff,
		// once the environment has had one step at the catch-up speed.
		if (nearZeroFlag) {
			nearZeroFlag = false;
			Game.environment.resumeYSteady();
		}

		// The switch point is a bottom of MIDLINE. Below it, or when falling with no environment
		// offset and no recorded origin, the sprite moves itself.
		if (originPos == -1 && sprite.bottom() > MIDLINE
				&& get_ninjaSpeed() <= 0 && Game.environment.getOffset() == 0) {
			needMoveFlag = false;
		} else if (sprite.bottom() > MIDLINE) {
			// On the first frame above MIDLINE, the bottom is recorded and the sprite is frozen,
			// so it stays above the line while the environment carries the motion.
			if (originPos == -1) {
				originPos = sprite.bottom();
				needMoveFlag = true;
			} else if (Game.environment.nearZero()) {
				Game.environment.set_ySpeed(-Game.environment.getOffset());
				needMoveFlag = false;
				originPos = -1;
				nearZeroFlag = true;
			}
		}
	}

	/**
	 * Static and advanced by both trail-drawing methods every frame. Whichever method sees the
	 * value 25 resets it to its own restart value, so the gap oscillates.
	 */
	private static int SHADOW_DIST = 10;
	/**
	 * Height of the sprite bottom above which vertical motion is handed to the environment.
	 */
	private static float MIDLINE = 220;

	/**
	 * Builds the one-shot heal and dart-change effects. Each effect hides itself when its sequence
	 * ends, and addBlood or addDart shows it again.
	 */
	private void initAddons(GameNode2D node) {
		FrameSequence2D sqeBlood = new FrameSequence2D(ResourceManager
				.getArray("renewblood_01", "renewblood_02", "renewblood_03",
						"renewblood_04", "renewblood_05", "renewblood_06",
						"renewblood_07", "renewblood_08", "renewblood_09"),
				ACTION_ADD_BLOOD);
		sqeBlood.setFrameSequenceEndLis(new FrameSequenceListener() {

			@Override
			public void notifySequenceEnd() {
				_afterBlood.setVisible(false);
			}

		});
		_afterBlood = new AnimitedSprite2D(
				new FrameSequence2D[] { sqeBlood });
		_afterBlood.setFrameFrequent(2);
		node.addChild(_afterBlood);

		FrameSequence2D sqeDart = new FrameSequence2D(ResourceManager
				.getArray("changeff_01", "changeff_02", "changeff_03",
						"changeff_04", "changeff_05", "changeff_06",
						"changeff_07", "changeff_08", "changeff_09"),
				ACTION_ADD_DART);
		sqeDart.setFrameSequenceEndLis(new FrameSequenceListener() {

			@Override
			public void notifySequenceEnd() {
				_afterDart.setVisible(false);
			}

		});
		_afterDart = new AnimitedSprite2D(
				new FrameSequence2D[] { sqeDart });
		_afterDart.setFrameFrequent(2);
		_afterDart.setVisible(false);
		node.addChild(_afterDart);
	}

	// rope
	private void initRope(GameNode2D node) {
		for (int i = 0; i < 40; i++) {
			_ropeNode[i] = new Sprite2D(
					ResourceManager.textureMap.get("rope"));
			node.addChild(_ropeNode[i]);
			_ropeNode[i].setVisible(false);
			_ropeNode[i].scale(2);
		}
		_halfCircleNode = new Sprite2D(
				ResourceManager.textureMap.get("ropef"));
		_halfCircleNode.setVisible(false);
		_halfCircleNode.scale(2);
		node.addChild(_halfCircleNode);
	}

	/**
	 * Alpha grows with the index: the run trail goes from 0 to 0.25 in steps of 0.05, and the dart
	 * trail goes from 0 to 0.4 in steps of 0.08. The oldest afterimage is therefore the faintest.
	 */
	private void initShadow(GameNode2D node) {
		_runShadowNode = node.createNode();

		for (int i = 0; i < SHADOW_COUNT; i++) {
			_runShadow[i] = _runShadowNode.createSprite(ResourceManager
					.textureMap.get("runningman_02"));
			_runShadow[i].setRGBA(1, 1, 1, i * 0.05f);
			_runShadow[i].scale(1.2f);
		}
		_runShadowNode.setVisible(false);

		_toDartShadowNode = node.createNode();
		for (int i = 0; i < SHADOW_COUNT; i++) {
			_toDartShadow[i] = _toDartShadowNode.createSprite(ResourceManager
					.textureMap.get("changetodart_06"));
			_toDartShadow[i].setRGBA(1, 1, 1, i * 0.08f);
			_toDartShadow[i].setScaleSelf(1.4f);
		}
		_toDartShadowNode.setVisible(false);

		_runShadowNode.setVisible(false);
	}

	private void initSprite(GameNode2D node) {
		FrameSequence2D hurtSequence2d = new FrameSequence2D(ResourceManager
				.getArray("runningman_11"), ACTION_HURT);
		// Returns to whatever action ninjaHurt saved once the single hurt frame has played.
		hurtSequence2d.setFrameSequenceEndLis(new FrameSequenceListener() {

			@Override
			public void notifySequenceEnd() {
				sprite.setAction(_actionBeforeHurt);
			}

		});

		FrameSequence2D runSequence = new FrameSequence2D(ResourceManager
				.getArray("runningman_01", "runningman_02", "runningman_03",
						"runningman_04", "runningman_05", "runningman_06",
						"runningman_07", "runningman_08", "runningman_09",
						"runningman_10"), ACTION_RUN);

		FrameSequence2D flySequence = new FrameSequence2D(ResourceManager
				.getArray("runningman_19"), ACTION_FLY);

		FrameSequence2D downSequence = new FrameSequence2D(ResourceManager
				.getArray("runningman_07"), ACTION_DOWN);

		FrameSequence2D upSequence = new FrameSequence2D(ResourceManager
				.getArray("runningman_03"), ACTION_UP);

		FrameSequence2D toDartSequenceReady = new FrameSequence2D(
				ResourceManager.getArray("changetodart_01",
						"changetodart_02", "changetodart_03",
						"changetodart_04", "changetodart_05"),
				ACTION_TODART_READY);

		FrameSequence2D toDartSequenceGo = new FrameSequence2D(
				ResourceManager.getArray("changetodart_06",
						"changetodart_07", "changetodart_08",
						"changetodart_09", "changetodart_10"), ACTION_TODART_GO);

		FrameSequence2D toDartSequenceExit = new FrameSequence2D(
				ResourceManager.getArray("changetodart_11"), ACTION_TODART_EXIT);
		toDartSequenceExit.setFrameSequenceEndLis(new FrameSequenceListener() {

			@Override
			public void notifySequenceEnd() {
			}
		});
		// The READY animation's end chains into GO. It plays the sound, drops the frame frequency
		// from 3 back to 2, and starts the environment's dart-form scroll.
		toDartSequenceReady.setFrameSequenceEndLis(new FrameSequenceListener() {

			@Override
			public void notifySequenceEnd() {
				ResourceManager.soundsMap.get("changed").play();
				sprite.setFrameFrequent(2);
				sprite.setAction(ACTION_TODART_GO);
				Game.environment.toDartAcclerate();
			}
		});

		FrameSequence2D onRopeSequence = new FrameSequence2D(ResourceManager
				.getArray("runningman_18", "runningman_19", "runningman_20",
						"runningman_21"), ACTION_ONROPE);

		FrameSequence2D attackSequence = new FrameSequence2D(ResourceManager
				.getArray("runningman_12"), ACTION_ATTACK);
		// After the single attack frame, the action saved by attack() is restored.
		attackSequence.setFrameSequenceEndLis(new FrameSequenceListener() {

			@Override
			public void notifySequenceEnd() {
				sprite.setAction(lastAction);
			}
		});

		sprite = node
				.createAnimitedSprite(new FrameSequence2D[] { downSequence,
						runSequence, upSequence, onRopeSequence, flySequence,
						attackSequence, toDartSequenceReady,
						toDartSequenceGo, toDartSequenceExit, hurtSequence2d });

		sprite.setScaleSelf(1.2f);

		FrameSequence2D sqeBlood = new FrameSequence2D(ResourceManager
				.getArray("hurtblood_01", "hurtblood_02", "hurtblood_03",
						"hurtblood_04", "hurtblood_05"), ACTION_BLOOD_HURT);
		blood = new AnimitedSprite2D(new FrameSequence2D[] { sqeBlood });
		sqeBlood.setFrameSequenceEndLis(new FrameSequenceListener() {

			@Override
			public void notifySequenceEnd() {
				blood.setVisible(false);

			}

		});

		node.addChild(blood);

		// The update and touch handlers are registered only once the sprite and the blood effect
		// they use exist.
		handleUpdateAndTouchEvent();
	}

	/**
	 * Handles speed-driven state changes: UP flips to DOWN once the speed goes negative, and DOWN
	 * drives the rope swing and the fall-speed clamp.
	 */
	private void actionAndSpeedLogic() {
		if (_state == NinjaState.UP) {
			if (get_ninjaSpeed() < 0) {
				_state = NinjaState.DOWN;
				if (existRope) {
					sprite.setAction(ACTION_FLY);
				} else {
					sprite.setAction(ACTION_DOWN);
				}
			}
		} else if (_state == NinjaState.DOWN) {
			if (existRope) {
				// The rope anchor drifts by 1.5 times the environment speed each frame, so the
				// swing follows the scrolling ground.
				ropeX += Game.environment.getSpeed() * 1.5;
				// The rope's upward acceleration has brought the speed back to zero or above. The
				// character leaves the rope with a short jump of 11.
				if (get_ninjaSpeed() >= 0)
				{
					jump(false);
					hideRope();
				} else {
					drawRope();
				}

			}
			// Terminal velocity: the fall speed is capped at 17, and acceleration is zeroed so it
			// stays there until the next jump, landing or down().
			if (get_ninjaSpeed() < -NINJA_MAX_SPEED) {
				set_ninjaAcc(0);
				set_ninjaSpeed(-NINJA_MAX_SPEED);
			}
		}
	}

	/**
	 * Finds the first visible ground touching the sprite, corrects the overlap when landing on
	 * top, and then reacts according to the current state.
	 */
	private void checkCollision() {
		GameNode2D[] grounds = Game.environment.ground.getGrounds();
		int ninjaGroundStatus = Utils.COLLISION_NONE;
		boolean isBambooRoad = false;
		for (int i = 0; i < grounds.length; i++) {
			if (grounds[i].isVisible()) {
				ninjaGroundStatus = Utils.collisionJudge(sprite, grounds[i],
						NINJA_MAX_SPEED, false);
				// The first visible ground in contact wins, and the loop stops there.
				if (ninjaGroundStatus != Utils.COLLISION_NONE) {
					if (ninjaGroundStatus == Utils.COLLISION_VER) {
						// Overlap depth along y. For example, ground height 40, sprite height 60
						// and centers 45 apart give 20 + 30 - 45 = 5.
						float tmp = (grounds[i].height() / 2)
								+ (sprite.height() / 2)
								- (sprite.centerY() - grounds[i]
										.centerY());
						// Only the overlap beyond 3 is pushed out. In the example above, the
						// sprite rises 2 and stays 3 into the ground.
						tmp -= 3;
						if (tmp > 0)
							sprite.move(0, tmp);

					}
					// Touching the ground the tracker points at advances the tracker and resets
					// the count of platforms jumped.
					if (Game.environment.ground.get_currentNinjaOnIndex() == i) {
						Game.environment.ground.increCurrentNinjaOnIndex();
						GameData.platformsJumpedNum = 0;
					}

					if (GroundManager.isBambooRoad(grounds[i])) {
						isBambooRoad = true;
					}

					break;
				}
			}

		}

		switch (_state) {
		case UP:
			if (ninjaGroundStatus == Utils.COLLISION_NONE
					&& Game.environment.isStop()) {
				if (_runAccerlerated)
					makeNinjaAcclerate();
				else
					makeNinjaRegularSpeed();
			}
			// A side hit halts the world scroll and hides the speed trail.
			if (ninjaGroundStatus == Utils.COLLISION_HOR) {
				_runShadowNode.setVisible(false);
				Game.environment.stop();
			}
			// Hitting a ground from below while rising kills upward speed and starts the fall.
			if (ninjaGroundStatus == Utils.COLLISION_UP) {
				set_ninjaSpeed(0);
				down();
			}
			break;
		case DOWN:
			if (ninjaGroundStatus == Utils.COLLISION_VER) {
				ResourceManager.soundsMap.get("land").play();
				run();
				// Pushes the sprite another 3 into the ground on the landing frame.
				sprite.move(0, -3);
			} else if (ninjaGroundStatus == Utils.COLLISION_HOR) {
				_runShadowNode.setVisible(false);
				Game.environment.stop();
			} else if (ninjaGroundStatus == Utils.COLLISION_NONE
					&& Game.environment.isStop()) {
				if (_runAccerlerated) {
					makeNinjaAcclerate();
				} else {
					makeNinjaRegularSpeed();
				}
			}
			break;
		case RUN:
			// No contact and a side hit both make a runner fall. Any other contact keeps running.
			if (ninjaGroundStatus != Utils.COLLISION_NONE
					&& ninjaGroundStatus != Utils.COLLISION_HOR) {
				// The runner is on a ground after a stop, so the scroll restarts at the speed
				// chosen before the stop.
				if (Game.environment.isStop()) {
					ResourceManager.musicsMap.get("run").pause();
					if (_runAccerlerated) {
						makeNinjaAcclerate();
					} else {
						makeNinjaRegularSpeed();
					}
				} else if (ninjaGroundStatus == Utils.COLLISION_VER) {
					Music music = ResourceManager.musicsMap.get("run");
					// The run music resumes only when it is paused.
					if (music.status() == Music.PAUSED)
						music.resume();
				}
			} else {
				ResourceManager.musicsMap.get("run").pause();
				down();
			}
			// Set only while running on a ground that GroundManager reports as bamboo road.
			if (isBambooRoad) {
				GameData.ninjaHighFlyBambooCnt = 1;
			}
			break;
		}
	}

	/**
	 * Frame counter that cycles back to 0 after reaching 10.
	 */
	int gap = 0;

	/**
	 * Per-frame step. The state and collision logic must run before ninjaMove, so that the speed
	 * they set or clamp is applied this same frame.
	 */
	private void handleNinjaUpdate() {
		gap++;
		if (gap == 10)
			gap = 0;

		// The invincibility timer is frozen during the dart form, which ends it through
		// recoverFromDart instead.
		if (_invincible && _state != NinjaState.TODART) {
			_invincibleCnt++;
			if (_invincibleCnt == 10) {
				_invincible = false;
				_invincibleCnt = 0;
			}
		}
		// Trails are updated even while hidden, so their position history is current when they are
		// shown.
		drawRunShadow();
		drawtoDartShadow();
		// A top at or below 0 ends the game, or restarts the tutorial in tutorial mode.
		if (sprite.top() <= 0) {
			if (GameData.GameMode != GameData.TUTORIAL_MODE)
				GameGlobalControl.GameOver();
			else
				GameGlobalControl.restartTutorialMode();
		}

		actionAndSpeedLogic();

		Game.environment.ground.checkGroundElementsCollision(sprite, true);

		// In dart form, ground collisions are skipped and the timer logic drives the character.
		if (_state != NinjaState.TODART)
			checkCollision();
		else
			doToDartLogic();
		// change moving position

		ninjaMove();
	}

	private void handleUpdateAndTouchEvent() {
		// Fails at setup if the sprite's vertical velocity is already beyond the fall cap.
		if (sprite.getVy() < -NINJA_MAX_SPEED) {
			throw new RuntimeException();
		}

		// update
		sprite.registeUpdate(new IUpdateHandler() {

			@Override
			public void onUpdate() {
				handleNinjaUpdate();

			}
		});

		// touch
		sprite.registeScreenTouch(new FTouchListener() {
			private float _downX;

			// Record whether the current touch has swiped right or left by more than 20. They are
			// reset on each DOWN event.
			boolean fastMoved = false;
			boolean slowMoved = false;

			@Override
			public boolean onTouchEvent(AbsTouchEvent event) {
				if (_state != NinjaState.TODART) {
					switch (event.getAction()) {

					case AbsTouchEvent.DOWN:
						fastMoved = false;
						slowMoved = false;

						_downX = event.getX();
						break;
					case AbsTouchEvent.UP:
						// A touch with no swipe is a tap. A rope is tried first, and a jump
						// happens only if no rope was caught and fewer than 2 jumps have been
						// used.
						if (!fastMoved && !slowMoved) {
							if (!existRope)
								throwRope();
							if (!existRope && _jumpCnt < 2) {
								jump(true);
								if (GameData.GameMode == GameData.TUTORIAL_MODE
										&& TutorialMode.curStep == 0) {
									TutorialMode.curStep = 1;
								}
							}
						}

						// A right swipe switches to the faster scroll and a left swipe returns to
						// normal. If both thresholds were crossed, the right swipe wins.
						if (fastMoved) {
							if (GameData.GameMode == GameData.TUTORIAL_MODE
									&& TutorialMode.curStep == 3) {
								TutorialMode.curStep = 4;
							}
							if (!_runAccerlerated)
								makeNinjaAcclerate();
						} else if (slowMoved) {
							if (_runAccerlerated) {
								makeNinjaRegularSpeed();
							}
						}
						break;
					case AbsTouchEvent.MOVE:
						float diff = event.getX() - _downX;
						if (diff > 20) {
							fastMoved = true;
						} else if (diff < -20) {
							slowMoved = true;
						}
					}
				}
				// Touch events are never consumed.
				return false;
			}
		});
	}

	/**
	 * Resets per-run visuals and motion, then drops the character at (100, 350) in the DOWN state
	 * with zero speed, so gravity takes over on the first update.
	 */
	public void clearForRestart() {
		blood.setVisible(false);
		_jumpCnt = 0;
		_ninjaSpeed = 0;
		sprite.setVisible(true);

		_toDartShadowNode.setVisible(false);
		_afterBlood.setVisible(false);
		_afterDart.setVisible(false);

		sprite.moveTo(steadyNinjaX, 350);
		down();

		sprite.setFrameFrequent(2);
		this.hideRope();
		_runShadowNode.setVisible(false);
		this._runAccerlerated = false;
	}

	/**
	 * The dart form rises at 1.5 per frame until its bottom is above 170, then hovers there with
	 * no gravity.
	 */
	private void doToDartLogic() {
		if (sprite.bottom() <= 170) {
			set_ninjaSpeed(1.5f);
		} else {
			set_ninjaSpeed(0);
		}
		set_ninjaAcc(0);
		if (sprite.getCurrentAction() == ACTION_TODART_GO) {
			_toDartDuration += Clock.frameDuration();
			if (_toDartDuration >= 4000) {
				recoverFromDart();
				attackAll();

				// Must come after recoverFromDart, because its down() call sets ACTION_DOWN, which
				// this replaces with the exit frame while the state stays DOWN.
				sprite.setAction(ACTION_TODART_EXIT);
			}
		}
	}

	/**
	 * Plays the heal effect at the character's center and raises it above other nodes.
	 */
	public void addBlood() {
		_afterBlood.moveTo(sprite.centerX(), sprite.centerY());
		_afterBlood.setVisible(true);
		_afterBlood.moveTop();
	}

	public void addDart() {
		_afterDart.moveTo(sprite.centerX(), sprite.centerY());
		_afterDart.setVisible(true);
		_afterDart.moveTop();
	}

	/**
	 * Spaces the visible segments evenly from the sprite's top-right corner toward the anchor,
	 * then places the end piece on the anchor.
	 */
	private void drawRope() {

		float posHeight = Game.environment.ground.getRopePositionY();
		float orizonX = sprite.right();
		float orizonY = sprite.top();
		float totalLen = (float) Math.sqrt((ropeX - orizonX)
				* (ropeX - orizonX) + (posHeight - orizonY)
				* (posHeight - orizonY));
		// Reduces to dx / visibleRopeCnt. With dx = 120 and 24 segments, each step is 5.
		float singlerDeltaX = totalLen / visibleRopeCnt * (ropeX - orizonX)
				/ totalLen;
		float singlerDeltaY = totalLen / visibleRopeCnt * (posHeight - orizonY)
				/ totalLen;

		for (int i = 0; i < visibleRopeCnt; i++) {
			_ropeNode[i].moveTo(i * singlerDeltaX + orizonX, i * singlerDeltaY
					+ orizonY);
			_ropeNode[i].setVisible(true);
		}
		_halfCircleNode.moveTo(ropeX, posHeight);
		_halfCircleNode.setVisible(true);
	}

	private void drawRunShadow() {
		for (int i = 0; i < SHADOW_COUNT - 1; i++) {
			shadowy[i] = shadowy[i + 1];
			_runShadow[i].moveTo((sprite.centerX() - (SHADOW_COUNT - 1 - i) * 12 - SHADOW_DIST),
					shadowy[i] + Game.environment.getOffset());
		}

		// The newest sample has the offset removed, and every trail sprite adds the current offset
		// back, so older positions stay fixed relative to the world.
		shadowy[SHADOW_COUNT - 1] = sprite.centerY() - Game.environment.getOffset();
		_runShadow[SHADOW_COUNT - 1].moveTo(sprite.centerX() - SHADOW_DIST,
				shadowy[SHADOW_COUNT - 1] + Game.environment.getOffset());

		// Run-trail afterimages are 12 apart plus SHADOW_DIST behind the center. When this method
		// sees 25, it resets the gap to 12.
		if (SHADOW_DIST < 25)
			SHADOW_DIST++;
		else
			SHADOW_DIST = 12;
	}

	/**
	 * Same queue as the run trail, but with 25 spacing and raw screen y, since the dart form does
	 * not let the world scroll vertically.
	 */
	private void drawtoDartShadow() {
		for (int i = 0; i < SHADOW_COUNT - 1; i++) {
			dartShadowY[i] = dartShadowY[i + 1];
			_toDartShadow[i].moveTo((sprite.centerX() - (SHADOW_COUNT - 1 - i) * 25 - SHADOW_DIST),
					dartShadowY[i]);
		}
		dartShadowY[SHADOW_COUNT - 1] = sprite.centerY();
		_toDartShadow[SHADOW_COUNT - 1].moveTo(sprite.centerX() - SHADOW_DIST,
				dartShadowY[SHADOW_COUNT - 1]);

		if (SHADOW_DIST < 25)
			SHADOW_DIST++;
		else
			SHADOW_DIST = 15;
	}

	/**
	 * Clears only the segments used by the current rope, then marks the rope as absent.
	 */
	private void hideRope() {
		existRope = false;
		for (int i = 0; i < visibleRopeCnt; i++) {
			_ropeNode[i].setVisible(false);
		}
		visibleRopeCnt = 0;
		ropeX = INVALID_ROPE_POS;
		_halfCircleNode.setVisible(false);
	}

	/**
	 * Hides the character and its trails and pauses the run music. resumeThisNinja restores them.
	 */
	public void hideThisNinja() {
		sprite.setVisible(false);
		_runShadowNode.setVisible(false);
		_toDartShadowNode.setVisible(false);
		_afterDart.setVisible(false);
		ResourceManager.musicsMap.get("run").pause();
	}

	/**
	 * True in UP, DOWN and TODART, meaning any state other than RUN.
	 */
	public boolean isFlying() {
		return _state != NinjaState.RUN;
	}

	public boolean isGodLike() {
		return _invincible;
	}

	public boolean isLikeDart() {
		return this._state == NinjaState.TODART;
	}

	public void attack() {
		if (_state != NinjaState.TODART) {
			ResourceManager.soundsMap.get("shoot").play();
			// Repeated attacks keep the original action, so the saved action is never the attack
			// itself.
			if (sprite.getCurrentAction() != ACTION_ATTACK) {
				lastAction = sprite.getCurrentAction();
			}
			sprite.setAction(ACTION_ATTACK);
		}
	}

	/**
	 * Starts a fall from the current speed under normal gravity.
	 */
	private void down() {
		_state = NinjaState.DOWN;
		sprite.setAction(ACTION_DOWN);
		set_ninjaAcc(AccerNum);
	}

	/**
	 * Tap jumps start at 17 and rope releases start at 11. Both use the same gravity and count
	 * toward _jumpCnt.
	 */
	private void jump(boolean fulljump) {
		ResourceManager.musicsMap.get("run").pause();
		ResourceManager.soundsMap.get("jump").play();
		sprite.setAction(ACTION_UP);
		_state = NinjaState.UP;
		if (fulljump) {
			set_ninjaSpeed(NINJA_MAX_SPEED);
		} else {
			set_ninjaSpeed(NINJA_MAX_SPEED - 6);
		}
		set_ninjaAcc(AccerNum);
		_jumpCnt++;
		if (_jumpCnt == 2 && GameData.GameMode == GameData.TUTORIAL_MODE
				&& TutorialMode.curStep == 1) {
			TutorialMode.curStep = 2;
		}
		GameData.totalJumpTimes++;
	}

	public void ninjaHurt() {
		Game.gamingUi.deleteBlood(true);
		ResourceManager.soundsMap.get("hurt").play();
		// Saves the pre-hurt action only when not already hurt, so the end listener does not
		// restore the hurt frame.
		if (sprite.getCurrentAction() != ACTION_HURT) {
			_actionBeforeHurt = sprite.getCurrentAction();
		}
		sprite.setAction(ACTION_HURT);
		// Opens a 10-frame invincibility window. The counter is not reset here, so a hurt during
		// an open window does not extend it.
		_invincible = true;
		blood.moveTo(sprite.centerX(), sprite.centerY());
		blood.setVisible(true);
		blood.moveTop();
	}

	enum NinjaState {
		UP, DOWN, RUN, TODART,
	}

	/**
	 * Ends the dart form by falling and resuming the accelerated run scroll, with its trail
	 * visible, and drops invincibility at once.
	 */
	private void recoverFromDart() {
		_toDartDuration = 0;
		down();

		makeNinjaAcclerate();
		_toDartShadowNode.setVisible(false);
		sprite.setFrameFrequent(2);
		_invincible = false;
	}

	/**
	 * Launches 8 darts at x = 480 * i / 8, which is 0, 60, ..., 420.
	 */
	private void attackAll() {
		for (int i = 0; i < 8; i++) {
			Game.dart.showNewDart(480f * i / 8);
		}
	}

	/**
	 * Shows the run trail if accelerated, otherwise the dart trail and effect when in dart form.
	 */
	public void resumeThisNinja() {
		sprite.setVisible(true);
		if (_runAccerlerated)
			_runShadowNode.setVisible(true);
		else {
			if (this._state == NinjaState.TODART) {
				_toDartShadowNode.setVisible(true);
				_afterDart.setVisible(true);
			}
		}
	}

	/**
	 * Landing resets the speed, acceleration, jump count and rope, so the character stays level on
	 * the ground.
	 */
	private void run() {
		ResourceManager.musicsMap.get("run").play();
		this.hideRope();
		_state = NinjaState.RUN;
		sprite.setAction(ACTION_RUN);
		set_ninjaSpeed(0);
		set_ninjaAcc(0);
		_jumpCnt = 0;
	}

	/**
	 * A rope is caught only while in the falling pose below a valid anchor.
	 */
	private void throwRope() {
		Point2f res = Game.environment.ground.tryToGetRopePosition(sprite
				.centerX());
		if (res.x != GroundManager.INVALID_POINT2F.x) {
			// The anchor must be above the sprite center, measured with y increasing upward.
			if (sprite.getCurrentAction() == ACTION_DOWN
					&& sprite.centerY() < res.y) // DOWN
			{
				ResourceManager.soundsMap.get("woop").play();
				ResourceManager.musicsMap.get("run").pause();
				existRope = true;
				float posHeight = res.y;
				ropeX = res.x;
				ropeX += Game.environment.getSpeed() * 1.5;
				float totalLen = (float) Math.sqrt((res.x
						- sprite.centerX())
						* (res.x - sprite.centerX()) + (posHeight - sprite
						.centerY()) * (posHeight - sprite.centerY()));
				// One segment per 1.2 segment widths of distance from the center to the anchor.
				// For example, 300 / (1.2 * 10) = 25, capped at 40.
				visibleRopeCnt = Math.min((int) (totalLen / (1.2 * _ropeNode[0].width())),
						_ropeNode.length);
				drawRope();

				sprite.setAction(ACTION_FLY);

				_state = NinjaState.UP;
				// The fall is slowed to at most 3 downward, then the rope pulls up at 0.2 per
				// frame. From -3, this takes 15 frames to reach zero and release.
				if (get_ninjaSpeed() < -3) {
					set_ninjaSpeed(-3);
				}
				set_ninjaAcc(0.2f);

				if (GameData.GameMode == GameData.TUTORIAL_MODE
						&& TutorialMode.curStep == 5) {
					TutorialMode.curStep = 6;
				}
				// Catching a rope restores both jumps.
				_jumpCnt = 0;
			}

		}

	}

	/**
	 * Enters the dart form. The environment stays at normal speed until the READY animation ends,
	 * and invincibility lasts until recoverFromDart.
	 */
	public void toDartAccerlerate() {
		_jumpCnt = 0;
		_toDartDuration = 0;
		sprite.setFrameFrequent(3);
		this.hideRope();
		_runShadowNode.setVisible(false);
		sprite.setAction(ACTION_TODART_READY);
		_state = NinjaState.TODART;
		this._runAccerlerated = false;
		Game.environment.goinNormalSpeed();
		_toDartShadowNode.setVisible(true);
		ResourceManager.soundsMap.get("changing").play();
		_invincible = true;
		this._invincibleCnt = 0;
	}

	/**
	 * Faster world scroll with a visible run trail and the quickest frame frequency.
	 */
	private void makeNinjaAcclerate() {
		Game.environment.acclerate();
		sprite.setFrameFrequent(1);
		_runShadowNode.setVisible(true);
		_runAccerlerated = true;
	}

	/**
	 * Normal scroll, with the trail hidden and the frame frequency back to 2.
	 */
	private void makeNinjaRegularSpeed() {
		Game.environment.goinNormalSpeed();
		sprite.setFrameFrequent(2);
		_runAccerlerated = false;
		_runShadowNode.setVisible(false);

		if (GameData.GameMode == GameData.TUTORIAL_MODE
				&& TutorialMode.curStep == 4) {
			TutorialMode.curStep = 5;
		}
	}

	/**
	 * End piece of the rope, drawn at the anchor. It is created in initRope.
	 */
	private Sprite2D _halfCircleNode;
}
