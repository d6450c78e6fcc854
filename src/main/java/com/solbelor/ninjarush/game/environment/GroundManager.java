/*
 * Runs the scrolling terrain as a ring of six slot nodes, each holding either a regular platform
 * or a bamboo road built from sprites borrowed from fixed-size pools. initRes fills the pools
 * once, and the constructor then builds the slots and a starting platform and hooks updateGround
 * to the per-frame update. Each frame, updateGround moves every visible slot, returns the sprites
 * of slots that leave the left edge, steers enemies and daos, and builds the next piece once the
 * newest slot leaves enough room. Each build also decides what kind the following piece is and how
 * wide its gap is. Other game code calls checkGroundElementsCollision and tryToGetRopePosition to
 * resolve contacts and rope hangs against these slots.
 */
package com.solbelor.ninjarush.game.environment;

import com.solbelor.glengine3d.engine.handler.IUpdateHandler;
import com.solbelor.glengine3d.engine.world3d.node.BaseNode2D;
import com.solbelor.glengine3d.engine.world3d.node.GameNode2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.AnimitedSprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.Sprite2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.Action;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.FrameSequence2D;
import com.solbelor.glengine3d.engine.world3d.node.sprite.framesequence.FrameSequenceListener;
import com.solbelor.glengine3d.math.MathUtil;
import com.solbelor.glengine3d.math.geom.Point2f;
import com.solbelor.ninjarush.constants.AppConstants;
import com.solbelor.ninjarush.data.GameData;
import com.solbelor.ninjarush.game.Game;
import com.solbelor.ninjarush.game.TutorialMode;
import com.solbelor.ninjarush.resources.ResourceManager;
import com.solbelor.ninjarush.utils.Utils;

import java.util.ArrayList;

public class GroundManager {

    /**
     * Gap (in the same units as nextDist) used before the next piece whenever a bamboo road is
     * followed by a platform, or a platform is followed by a bamboo road.
     */
    public static final int FLY_DISTANCE_LAND = 200;
    /**
     * Half of FLY_DISTANCE_LAND, so 100, used as the gap when a bamboo road is followed by another
     * bamboo road.
     */
    private static int FLY_DISTANCE_FLY = (int) (GroundManager.FLY_DISTANCE_LAND * 0.5f);
    /**
     * Upper bound of the random height given to a new bamboo road, with REGULAR_BAMBOO_ROAD_HEIGHT
     * as the lower bound.
     */
    public static final int HIGHEST_VISIBLE_BAMBOO_ROAD_HEIGHT = 480;
    public static final int REGULAR_BAMBOO_ROAD_HEIGHT = 470;
    public static final int HIGHEST_BAMBOO_ROAD_HEIGHT = 600;

    /**
     * Sentinel returned by tryToGetRopePosition when no bamboo road is within reach of the ninja.
     */
    public static final Point2f INVALID_POINT2F = new Point2f(-600, -600);
    /**
     * Child tags for bamboo-road pieces; a slot holding a LEFT_BAMBOO_PART child counts as a
     * bamboo road.
     */
    private static final int LEFT_BAMBOO_PART = 8;
    private static final int RIGHT_BAMBOO_PART = 9;
    private static final int MID_BAMBOO_PART = 10;
    /**
     * Child tags for enemy fragments, enemy blood, the bamboo-road indicator, pickups, the dao
     * array and the logo, used to find and release those children.
     */
    private static final int G_PIECE = 11;
    private static final int G_BLOOD = 12;
    private static final int G_BAMBOO_ROAD_INDICATOR = 13;
    private static final int G_ADDON_BLOOD = 14;
    private static final int G_ADDON_DART = 15;
    private static final int G_DAO = 16;
    private static final int G_LOGO = 17;
    /**
     * Range for the random height of a regular platform; the starting platform and tutorial
     * platforms always use _minHeight.
     */
    public static final int _maxHeight = 150;
    public static final int _minHeight = 100;

    /**
     * Ends of the random gap after a regular platform. createGround blends them by a percentage
     * pec.
     */
    private static final int MAX_GROUND_DIS = 300;
    private static final int MIN_GROUND_DIS = 150;

    /**
     * Child tags for regular-platform pieces. A slot holding a G_LEFT_PART child counts as a
     * regular road. Middle pieces get no tag and are collected last by removeAll.
     */
    private static final int G_LEFT_PART = 1;
    private static final int G_RIGHT_PART = 2;
    private static final int G_UNDER_PART = 3;
    private static final int G_SHORT_BAMBOO_PART = 5;
    private static final int G_LONG_BAMBOO_PART = 6;
    private static final int G_ENEMY = 7;
    /**
     * Tag of each single dao sprite inside a dao array node.
     */
    private static final int DAO_NODE_TAG = 255;
    private static final int GROUND_ELEMENTS_SPACE_OFFSET = 5;
    /**
     * Number of middle pieces in every bamboo road, which also sizes the middle pool at 6 * 4 =
     * 24.
     */
    private static final int MID_BAMBOO_LENGTH = 4;
    /**
     * Number of slots in the ring. Every slot index wraps modulo this value.
     */
    private static final int _groundCount = 6;
    /**
     * Enemies per slot reserved in the pools, giving 2 * 6 = 12 enemies, blood sprites and
     * fragment nodes.
     */
    private static final int enemyCnt = 2;

    private static final Action ADDON_BLOOD_ACTION = new Action(7);
    private static final Action ADDON_DART_ACTION = new Action(8);

    /**
     * Horizontal speed an enemy walks at. updateGround sets +ENEMY_SPEED or -ENEMY_SPEED by the
     * edge it reached.
     */
    private static int ENEMY_SPEED = AppConstants.ENEMY_SPEED;
    private static final Action ENEMY_WALK_ACTION = new Action(1);
    private static final Action ENEMY_BLOOD_ACTION = new Action(2);

    /**
     * Slot nodes, reused in ring order. A slot with no children is empty, and one that is hidden
     * is off screen.
     */
    private GameNode2D[] _groundArr = new GameNode2D[_groundCount];
    private GameNode2D[] _bambooRoadArr = new GameNode2D[_groundCount];
    /**
     * Room needed between the newest slot's right edge and x = 854 before the next piece is built.
     * Each build sets it for the piece after.
     */
    private int nextDist = 100;
    /**
     * Slot the ninja is counted as standing on. It advances only when the ninja has passed a
     * regular platform.
     */
    private int _currentNinjaOnIndex = 0;
    /**
     * Slot of the last visible bamboo road scanned by tryToGetRopePosition, read by
     * getRopePositionY and getRopeRightEdge.
     */
    private int _hangRopeIndex;

    /**
     * Slot of the newest piece. Its right edge drives spawn timing, and the next build moves one
     * slot on from it.
     */
    private int _groundIndex;
    /**
     * Frame counter cycling 0 to 19. Enemies make random turns only on frames where it is 0, so
     * once every 20 updates.
     */
    private int _refreshCnt = 0;

    /**
     * Kind of the next piece: true builds a regular platform, false a bamboo road.
     */
    private boolean nextGround = true;

    /**
     * Scratch lists, cleared and refilled on each use so no lists are allocated per frame.
     */
    private ArrayList<BaseNode2D> _ene = new ArrayList<>();
    ArrayList<BaseNode2D> _tmppieces = new ArrayList<>();
    ArrayList<BaseNode2D> _bloodpieces = new ArrayList<>();
    ArrayList<BaseNode2D> _bloodAddonPieces = new ArrayList<>();
    ArrayList<BaseNode2D> _dartAddonPieces = new ArrayList<>();
    ArrayList<BaseNode2D> _daoPieces = new ArrayList<>();
    /**
     * Single point returned by tryToGetRopePosition, overwritten on every call, so callers must
     * read it before the next call.
     */
    Point2f point2f = new Point2f();
    private ArrayList<BaseNode2D> _tmpSingleDaoArrayList = new ArrayList<>();
    private ArrayList<BaseNode2D> _removedList = new ArrayList<>();

    //resources
    private ArrayList<Sprite2D> _middlePart = new ArrayList<>();
    /**
     * Free pools. Builds take sprites with remove(0) and releases append them back. remove(0) on
     * an empty pool throws, so the counts in initRes limit what can be on screen at once.
     */
    private ArrayList<Sprite2D> _leftPart = new ArrayList<>();
    private ArrayList<Sprite2D> _rightPart = new ArrayList<>();
    private ArrayList<Sprite2D> _underPart = new ArrayList<>();
    private ArrayList<Sprite2D> _shortBambooPart = new ArrayList<>();
    private ArrayList<Sprite2D> _longBambooPart = new ArrayList<>();
    private ArrayList<AnimitedSprite2D> _EnemyPart = new ArrayList<>();

    //Bamboo road
    private ArrayList<Sprite2D> _leftBambooRoadPart = new ArrayList<>();
    private ArrayList<Sprite2D> _midBambooRoadPart = new ArrayList<>();
    private ArrayList<Sprite2D> _rightBambooRoadPart = new ArrayList<>();

    private ArrayList<GameNode2D> _enemyPiecePart = new ArrayList<>();
    private ArrayList<AnimitedSprite2D> _enemyBloodPart = new ArrayList<>();
    private ArrayList<Sprite2D> _bambooRoadIndicatorPart = new ArrayList<>();
    private ArrayList<Sprite2D> _daoPart = new ArrayList<>();
    private ArrayList<GameNode2D> _daoList = new ArrayList<>();
    private ArrayList<Sprite2D> _logoList = new ArrayList<>();

    private ArrayList<AnimitedSprite2D> _bloodPart = new ArrayList<>();
    private ArrayList<AnimitedSprite2D> _dartPart = new ArrayList<>();

    /**
     * Parent of all slots. Its update handler calls updateGround once per frame.
     */
    private GameNode2D _groundManager;

    public GroundManager(GameNode2D environmentNode2d) {
        // Pools must exist before cleanForRestart builds the starting platform from them.
        initRes(environmentNode2d);

        _groundManager = environmentNode2d.createNode();

        // Both arrays get six hidden nodes under _groundManager.
        for (int i = 0; i < _groundCount; i++) {
            _groundArr[i] = _groundManager.createNode();
            _bambooRoadArr[i] = _groundManager.createNode();
            _groundArr[i].setVisible(false);
            _bambooRoadArr[i].setVisible(false);
        }

        // Builds the starting platform in slot 0 before the first update runs.
        cleanForRestart();
        _groundManager.registeUpdate(new IUpdateHandler() {
            @Override
            public void onUpdate() {
                updateGround();
            }
        });
    }

    public int get_currentNinjaOnIndex() {
        return _currentNinjaOnIndex;
    }

    public void set_currentNinjaOnIndex(int _currentNinjaOnIndex) {
        this._currentNinjaOnIndex = _currentNinjaOnIndex;
    }

    public void cleanForRestart() {
        // Empties every slot; a slot that is already empty matches neither branch of releaseSprite
        // and is left as it is.
        for (int i = 0; i < _groundArr.length; i++) {
            _groundArr[i].setVisible(false);
            releaseSprite(_groundArr[i]);
        }

        // createGround(-1) keeps _groundIndex, so the starting platform goes into slot 0 and the
        // next build uses slot 1.
        _groundIndex = 0;
        createGround(-1);
    }

    public static boolean isBambooRoad(GameNode2D ground) {
        // An empty, released slot has no children, so it counts as neither a bamboo road nor a
        // regular road.
        return (ground.childByTag(LEFT_BAMBOO_PART) != null);
    }

    //detect collision with gameNode2d such as daoarray
    public boolean checkGroundElementsCollision(BaseNode2D node, boolean isNinja) {
        // Only visible grounds that overlap the node horizontally are checked, and touching edges
        // count. Any node can kill enemies, but only the ninja is hurt by enemies or daos and
        // picks up blood and darts. A collisionJudge result other than COLLISION_NONE counts as
        // contact.
        int i;
        int j;
        for (i = 0; i < _groundArr.length; i++) {
            if (_groundArr[i].isVisible()) {
                if (!(_groundArr[i].left() > node.right() || _groundArr[i].right() < node.left())) {
                    //check enemy
                    _ene.clear();
                    _tmppieces.clear();
                    _bloodpieces.clear();

                    //collect enemies with their pieces and blood
                    _groundArr[i].childrenByTag(G_ENEMY, _ene);
                    _groundArr[i].childrenByTag(G_PIECE, _tmppieces);
                    _groundArr[i].childrenByTag(G_BLOOD, _bloodpieces);

                    // Enemy j is paired with fragment node j and blood sprite j, because
                    // createEnemyOnGround adds all three together per enemy.
                    for (j = 0; j < _ene.size(); j++) {
                        BaseNode2D sprite = _ene.get(j);
                        if (sprite.isVisible() && (Utils.collisionJudge(sprite, node, 0.0f, true) != Utils.COLLISION_NONE)) {

                            //the ninja gets hurt unless it is in dart form; any other attacker kills the enemy
                            if (isNinja && !Game.ninja.isLikeDart()) {
                                if (Game.ninja.isGodLike()) {
                                    // A god-like ninja skips this enemy, which stays alive and
                                    // visible.
                                    continue;
                                }
                                Game.ninja.ninjaHurt();
                                Game.gamingUi.deleteAllDart();
                            } else {
                                sprite.setVisible(false);
                                // The fragment node and blood are shown where the enemy was. The
                                // fragment node then moves under the velocity and acceleration set
                                // in createEnemyOnGround.
                                _tmppieces.get(j).moveTo(sprite.centerX(), sprite.centerY());
                                _tmppieces.get(j).setVisible(true);
                                _bloodpieces.get(j).moveTo(sprite.centerX(), sprite.centerY());
                                _bloodpieces.get(j).setVisible(true);
                                ResourceManager.soundsMap.get("enemy_die").play();
                                GameData.totalEnemyKilled++;
                            }

                        }
                    }

                    if (!isNinja) {
                        continue;
                    }

                    //check Dao collsion
                    GameNode2D daoArrayNode2d = (GameNode2D) _groundArr[i].childByTag(G_DAO);
                    // Skipped while the ninja is god-like; a hidden dao array never hurts.
                    if (daoArrayNode2d != null && daoArrayNode2d.isVisible() && !Game.ninja.isGodLike()) {
                        if (Utils.collisionJudge(daoArrayNode2d, node, 0.0f, true) != Utils.COLLISION_NONE) {
                            Game.ninja.ninjaHurt();
                            Game.gamingUi.deleteAllDart();
                        }
                    }

                    //check blood
                    _bloodAddonPieces.clear();
                    _groundArr[i].childrenByTag(G_ADDON_BLOOD, _bloodAddonPieces);
                    for (j = 0; j < _bloodAddonPieces.size(); j++) {
                        BaseNode2D blood = _bloodAddonPieces.get(j);
                        if (blood.isVisible() && Utils.collisionJudge(blood, node, 0.0f, true) != Utils.COLLISION_NONE) {
                            Game.ninja.addBlood();
                            // Hiding the pickup makes it count once; it stays a child until the
                            // slot is released.
                            blood.setVisible(false);
                            Game.gamingUi.addBlood();
                            ResourceManager.soundsMap.get("eat").play();
                        }
                    }

                    //check dart
                    _dartAddonPieces.clear();
                    _groundArr[i].childrenByTag(G_ADDON_DART, _dartAddonPieces);
                    for (j = 0; j < _dartAddonPieces.size(); j++) {
                        BaseNode2D dart = _dartAddonPieces.get(j);
                        if (dart.isVisible() && Utils.collisionJudge(dart, node, 0.0f, true) != Utils.COLLISION_NONE) {
                            Game.ninja.addDart();
                            dart.setVisible(false);
                            Game.gamingUi.addDart();
                            ResourceManager.soundsMap.get("eat").play();
                        }
                    }
                }
            }
        }

        // The result is true on every path, so callers learn of hits only through the side effects
        // above.
        return true;
    }

    public static boolean isRegularRoad(BaseNode2D node) {
        return (node.childByTag(G_LEFT_PART) != null);
    }

    public float getRopePositionY() {
        return _groundArr[_hangRopeIndex].centerY();
    }

    public float getRopeRightEdge() {
        return _groundArr[_hangRopeIndex].right();
    }

    /*
    *
    * returns INVALID_POINT2F if not available
    * */
    public Point2f tryToGetRopePosition(float ninjaPosX) {
        // Reach, in x, beyond each end of a bamboo road within which the ninja can still grab it.
        float offset = 50.0f;
        // Slots are scanned in array order, not screen order, and the first road in reach wins.
        // Example: for a road spanning 300 to 600, ninja x 270 snaps to 300, x 450 stays 450, x
        // 640 snaps to 600, and x 700 moves on to the next road or ends with INVALID_POINT2F.
        for (int i = 0; i < _groundArr.length; i++) {
            if (isBambooRoad(_groundArr[i]) && _groundArr[i].isVisible()) {
                _hangRopeIndex = i;
                point2f.y = _groundArr[i].centerY();
                if (ninjaPosX >= (_groundArr[i].left() - offset) && ninjaPosX <= _groundArr[i].left()) {
                    point2f.x = _groundArr[i].left();
                    return point2f;
                } else if (ninjaPosX >= _groundArr[i].left() && ninjaPosX <= _groundArr[i].right()) {
                    point2f.x = ninjaPosX;
                    return point2f;
                } else if (ninjaPosX >= _groundArr[i].right() && ninjaPosX <= (_groundArr[i].right() + offset)) {
                    point2f.x = _groundArr[i].right();
                    return point2f;
                }
            }
        }

        return INVALID_POINT2F;
    }

    public void increCurrentNinjaOnIndex() {
        _currentNinjaOnIndex++;
        // Wraps the index, so 5 advances to 0.
        _currentNinjaOnIndex %= _groundCount;
    }

    //移动和创建
    private void updateGround() {

        // The ninja's slot is checked first, before this frame's move.
        GameNode2D gameNode2D = _groundArr[_currentNinjaOnIndex];
        float rightSide = gameNode2D.right();

        //count the platform once the ninja has passed it
        if (gameNode2D.isVisible()) {
            if (isRegularRoad(gameNode2D)) {
                // The platform counts as jumped once its right edge is left of the ninja's left
                // edge. A god-like ninja neither scores nor advances the index, and a bamboo road
                // never advances it here.
                if ((rightSide < Game.ninja.sprite.left()) && !Game.ninja.isGodLike()) {
                    GameData.platformsJumpedNum++;
                    increCurrentNinjaOnIndex();
                }
            }

        }

        for (int i = 0; i < _groundArr.length; i++) {
            if (_groundArr[i].isVisible()) {
                // Every visible slot moves by 1.5 times the environment speed on x.
                _groundArr[i].move(Game.environment.getSpeed() * 1.5f, 0.0f);
                // Once the right edge passes x = 0 the slot is hidden and its sprites return to
                // the pools. The enemy loop below then finds no enemies in it.
                if (_groundArr[i].right() < 0.0f) {
                    _groundArr[i].setVisible(false);
                    releaseSprite(_groundArr[i]);
                }

                //enemy
                if (!isBambooRoad(_groundArr[i])) {
                    _ene.clear();
                    _groundArr[i].childrenByTag(G_ENEMY, _ene);
                    int j;
                    for (j = 0; j < _ene.size(); j++) {
                        BaseNode2D enemy = _ene.get(j);
                        // An unflipped enemy faces left. At or beyond the left edge it turns right
                        // and walks at +ENEMY_SPEED, and at or beyond the right edge it turns left
                        // at -ENEMY_SPEED. This keeps it on the platform.
                        boolean isLeft = !enemy.isFlipX();
                        if (enemy.centerX() <= _groundArr[i].left()) {
                            if (isLeft) {
                                enemy.flipXSelf();
                            }
                            enemy.setV(ENEMY_SPEED, 0.0f);
                        } else if (enemy.centerX() >= _groundArr[i].right()) {
                            if (!isLeft) {
                                enemy.flipXSelf();
                            }
                            enemy.setV(-ENEMY_SPEED, 0.0f);
                        } else {
                            // Between the edges, on frames where the counter is 0, RandomSelect(3)
                            // may flip the enemy and reverse its x velocity.
                            if (_refreshCnt == 0 && RandomSelect(3)) {
                                enemy.flipXSelf();
                                enemy.setV(-enemy.getVx(), 0.0f);
                            }
                        }
                    }

                    //dao
                    GameNode2D daoArrayNode = (GameNode2D) _groundArr[i].childByTag(GroundManager.G_DAO);
                    if (daoArrayNode != null && daoArrayNode.isVisible()) {
                        // A dao array starts below the surface with y velocity +1 from createDao.
                        // Once its centre y exceeds the ground top + 12, it reverses to -1, and it
                        // is hidden when its top falls below the ground top.
                        if (daoArrayNode.centerY() > _groundArr[i].top() + 12.0f) {
                            daoArrayNode.setV(0.0f, -1.0f);
                        }
                        if (daoArrayNode.top() < _groundArr[i].top()) {
                            daoArrayNode.setVisible(false);
                        }
                        // Share of the dao height, plus 5, that its top is above the ground top.
                        // With height 40 and top 15 above, percent is 0.5 and setPart gets 0.5. A
                        // top height - 5 above gives 1.0 and setPart(0, 0, 1, 1), the value
                        // createDaoArray starts with.
                        float percent = (daoArrayNode.top() - _groundArr[i].top() + 5) / daoArrayNode.height();
                        _tmpSingleDaoArrayList.clear();
                        daoArrayNode.childrenByTag(DAO_NODE_TAG, _tmpSingleDaoArrayList);
                        for (j = 0; j < _tmpSingleDaoArrayList.size(); j++) {
                            ((Sprite2D) _tmpSingleDaoArrayList.get(j)).setPart(0.0f, 1.0f - percent, 1.0f, 1.0f);
                        }
                    }
                }

            }

        }

        //create the next ground once the last one leaves enough room at the right screen edge
        if (854.0f - _groundArr[_groundIndex].right() > nextDist) {
            if (nextGround) {
                createGround(MathUtil.random(0, 3) * 2 + 1);
            } else {
                createBambooRoad();
            }
        }

        // Cycles 0 to 19 and gates the random enemy turns above.
        _refreshCnt = (_refreshCnt + 1) % 20;
    }

    //释放单个刀
    private void releaseDao(BaseNode2D dao) {
        // Collects every DAO_NODE_TAG child of the array node and returns each one to _daoPart.
        // The array node itself is pooled by releaseDaoArray.
        _removedList.clear();

        dao.removeChildren(DAO_NODE_TAG, _removedList);
        while (_removedList.size() != 0) {
            _daoPart.add((Sprite2D) _removedList.remove(0));
        }
    }

    private void releaseSprite(GameNode2D ground) {
        // Order matters here. Pickups, tagged pieces and the dao array come off first, because
        // removeAll at the end sends everything still attached into a middle pool.
        if (ground != null) {
            removeAwards(ground);
            if (ground.childByTag(G_LEFT_PART) != null) {

                //left side
                _leftPart.add((Sprite2D) ground.removeChild(G_LEFT_PART));

                //right side
                _rightPart.add((Sprite2D) ground.removeChild(G_RIGHT_PART));

                //down side
                _underPart.add((Sprite2D) ground.removeChild(G_UNDER_PART));
                // Removed twice because createGround attaches two under pieces with the same tag.
                _underPart.add((Sprite2D) ground.removeChild(G_UNDER_PART));

                // bambooRoad indicator
                if (ground.childByTag(G_BAMBOO_ROAD_INDICATOR) != null) {
                    _bambooRoadIndicatorPart.add((Sprite2D) ground.removeChild(G_BAMBOO_ROAD_INDICATOR));
                }

                //add bamboo
                Sprite2D shortBamboo = (Sprite2D) ground.removeChild(G_SHORT_BAMBOO_PART);
                Sprite2D longBamboo = (Sprite2D) ground.removeChild(G_LONG_BAMBOO_PART);
                Sprite2D logo = (Sprite2D) ground.removeChild(G_LOGO);
                if (logo != null) {
                    _logoList.add(logo);
                }

                if (shortBamboo != null) {
                    _shortBambooPart.add(shortBamboo);
                }

                if (longBamboo != null) {
                    _longBambooPart.add(longBamboo);
                }

                //add enemy
                ground.removeChildren(G_ENEMY, _removedList);
                while (_removedList.size() != 0) {
                    _EnemyPart.add((AnimitedSprite2D) _removedList.remove(0));
                }
                ground.removeChildren(G_BLOOD, _removedList);
                while (_removedList.size() != 0) {
                    _enemyBloodPart.add((AnimitedSprite2D) _removedList.remove(0));
                }
                ground.removeChildren(G_PIECE, _removedList);
                while (_removedList.size() != 0) {
                    _enemyPiecePart.add((GameNode2D) _removedList.remove(0));
                }


                //add dao
                releaseDaoArray(ground);
                ground.removeAll(_removedList);
                while (_removedList.size() != 0) {
                    _middlePart.add((Sprite2D) _removedList.remove(0));
                }
            } else if (ground.childByTag(LEFT_BAMBOO_PART) != null) {
                // A bamboo road holds one left piece, one right piece and MID_BAMBOO_LENGTH
                // middles, which removeAll returns to _midBambooRoadPart.
                _leftBambooRoadPart.add((Sprite2D) ground.removeChild(LEFT_BAMBOO_PART));
                _rightBambooRoadPart.add((Sprite2D) ground.removeChild(RIGHT_BAMBOO_PART));
                ground.removeAll(_removedList);
                while (_removedList.size() != 0) {
                    _midBambooRoadPart.add((Sprite2D) _removedList.remove(0));
                }
            }
        }
    }

    private void releaseDaoArray(GameNode2D ground) {
        // The dao array node goes back to _daoList, and releaseDao takes back its single dao
        // sprites.
        GameNode2D daoNode2d = (GameNode2D) ground.removeChild(G_DAO);
        if (daoNode2d != null) {
            _daoList.add(daoNode2d);
            releaseDao(daoNode2d);
        }
    }

    private void removeAwards(GameNode2D ground) {
        // Each slot holds at most one blood pickup and one dart pickup, as generateAwards adds at
        // most one of each.
        if (ground.childByTag(G_ADDON_BLOOD) != null) {
            _bloodPart.add((AnimitedSprite2D) ground.removeChild(G_ADDON_BLOOD));
        }

        if (ground.childByTag(G_ADDON_DART) != null) {
            _dartPart.add((AnimitedSprite2D) ground.removeChild(G_ADDON_DART));
        }
    }

    private void createBambooRoad() {
        // Moves to the next slot in the ring and empties any sprites it still holds.
        _groundIndex++;
        _groundIndex %= _groundCount;

        if (_groundArr[_groundIndex].size() != 0) {
            releaseSprite(_groundArr[_groundIndex]);

        }

        // Bamboo roads sit between heights 470 and 480, well above the 100 to 150 range of
        // platforms.
        int height = MathUtil.random(REGULAR_BAMBOO_ROAD_HEIGHT, HIGHEST_VISIBLE_BAMBOO_ROAD_HEIGHT);

        //left
        Sprite2D left = _leftBambooRoadPart.remove(0);
        // isBambooRoad and releaseSprite find the pieces by these tags.
        _groundArr[_groundIndex].addChild(left, LEFT_BAMBOO_PART);
        // Middles are laid left to right from the left piece's right edge, all with their bottom
        // at the left piece's bottom, and the right piece follows the last middle.
        float mx = left.right();
        float my = left.bottom();

        //middle
        for (int i = 0; i < MID_BAMBOO_LENGTH; i++) {
            Sprite2D middle = _midBambooRoadPart.remove(0);
            _groundArr[_groundIndex].addChild(middle, MID_BAMBOO_PART);
            middle.moveBLTo(mx, my);
            mx += middle.width();
        }

        //right
        Sprite2D right = _rightBambooRoadPart.remove(0);
        _groundArr[_groundIndex].addChild(right, RIGHT_BAMBOO_PART);
        right.moveBLTo(mx, my);

        // Enters at x = 860, just past the 854 edge used for spawn timing.
        _groundArr[_groundIndex].reMoveTo(860.0f, height);
        _groundArr[_groundIndex].setVisible(true);
        // A fixed 302 by 24 box, offset by half the left piece, sets the road's bounds for
        // scrolling and collisions.
        _groundArr[_groundIndex].setSize(-left.width() / 2.0f, -left.height() / 2.0f,
                302.0f, 24.0f);

        generateAwards(true);

        // A draw from RandomSelect(2) chains another bamboo road 100 apart. Otherwise a platform
        // follows 200 apart.
        if (RandomSelect(2)) {
            nextGround = false;
            nextDist = FLY_DISTANCE_FLY;
        } else {
            nextGround = true;
            nextDist = FLY_DISTANCE_LAND;
        }
    }

    private void createGround(int len) {
        // New platforms enter at x = 860, like bamboo roads.
        int xpos = 860;
        // Dao chance falls with distance run: at 0 m the denominator is 30000 / 1 + 3 = 30003, and
        // at 9999 m it is 30000 / 10000 + 3 = 6. Integer division keeps it at least 3.
        boolean createDao = RandomSelect(30000 / (GameData.totalRunMeter + 1) + 3);
        // Values from 0 to 7 divide down to 0, 1 or 2, so there are never more than enemyCnt
        // enemies per slot.
        int enemyNum = MathUtil.random(0, 7) / 3;
        // len == -1 asks for the starting platform: x 100, no enemies and no dao. It stays in the
        // current slot, with height _minHeight and 20 middle pieces.
        if (len == -1) {
            xpos = 100;
            enemyNum = 0;
            createDao = false;
        }

        int height = _minHeight;
        if (len != -1) {
            _groundIndex++;
            _groundIndex %= _groundCount;
            height = MathUtil.random(_minHeight, _maxHeight);
            if (_groundArr[_groundIndex].size() != 0) {
                releaseSprite(_groundArr[_groundIndex]);
            }
        } else {
            len = 20;
        }

        // Tutorial platforms are always 6 pieces long at _minHeight, and this overrides the
        // starting platform's 20 pieces too.
        if (GameData.GameMode == GameData.TUTORIAL_MODE) {
            len = 6;
            height = _minHeight;
        }

        //left
        Sprite2D left = _leftPart.remove(0);
        _groundArr[_groundIndex].addChild(left, G_LEFT_PART);
        float mx = left.right();
        float my = left.bottom();
        // x where the first middle piece starts; bamboo, daos and enemies are placed from here.
        float startx = mx;
        // The lower-left under piece hangs from the left piece's bottom edge; downR mirrors it
        // from the right end below.
        Sprite2D downL = _underPart.remove(0);
        _groundArr[_groundIndex].addChild(downL, G_UNDER_PART);
        downL.moveTLTo(mx, my);


        //middle
        for (int i = 0; i < len; i++) {
            Sprite2D middle = _middlePart.remove(0);
            _groundArr[_groundIndex].addChild(middle);
            middle.moveBLTo(mx, my - 2);
            // After the loop, mx is the right end of the middles, where the right piece is
            // attached.
            mx += middle.width();
        }

        //right
        Sprite2D right = _rightPart.remove(0);
        _groundArr[_groundIndex].addChild(right, G_RIGHT_PART);
        right.moveBLTo(mx, my - 2);
        Sprite2D downR = _underPart.remove(0);
        _groundArr[_groundIndex].addChild(downR, G_UNDER_PART);
        downR.moveTRTo(mx, my);


        if (GameData.GameMode != GameData.TUTORIAL_MODE) {
            createEnemyOnGround(enemyNum, mx, my, startx);
        }

        //add bamboo
        boolean longflag = RandomSelect(4);
        if (longflag) {
            Sprite2D longBamboo = _longBambooPart.remove(0);
            _groundArr[_groundIndex].addChild(longBamboo, G_LONG_BAMBOO_PART);
            // x is drawn between the first middle piece and startx + (len - 1) *
            // GR_MID_PART_WIDTH. For len 1 the range collapses to startx.
            longBamboo.moveBLTo(MathUtil.random(startx, (len - 1) * AppConstants.GR_MID_PART_WIDTH + startx),
                    my + AppConstants.GR_MID_PART_HEIGHT - 5);
            longBamboo.moveDown();
        }

        if (RandomSelect(3) && !longflag) {
            Sprite2D shortBamboo = _shortBambooPart.remove(0);
            _groundArr[_groundIndex].addChild(shortBamboo, G_SHORT_BAMBOO_PART);
            shortBamboo.moveBLTo(MathUtil.random(startx, (len - 1) * AppConstants.GR_MID_PART_WIDTH + startx),
                    my + AppConstants.GR_MID_PART_HEIGHT - 5);
            shortBamboo.moveDown();
        }


        //add dao
        if (GameData.GameMode != GameData.TUTORIAL_MODE && createDao) {
            createDao(len, my, startx);
        }

        _groundArr[_groundIndex].reMoveTo(xpos, height);
        _groundArr[_groundIndex].setVisible(true);
        // Bounds are len middles plus 34 wide and 251 tall. The box starts half the left piece
        // left of its centre and below by half the left piece plus the under piece.
        _groundArr[_groundIndex].setSize(-left.width() / 2.0f,
                -left.height() / 2.0f - downL.height(),
                len * AppConstants.GR_MID_PART_WIDTH + 34, 251);

        if (GameData.GameMode == GameData.TUTORIAL_MODE) {
            //next ground and bamboo road distance
            if (TutorialMode.curStep == 5) {
                nextDist = 20;
                nextGround = false;
            } else {
                nextDist = 30;
                nextGround = true;
            }
        } else {
            //next ground or bamboo road
            float dis = GameData.totalRunMeter;
            int n;
            // Bamboo roads become more likely after 2000 m: the indicator draw succeeds on
            // random(0, n) == 0, with n 10 before and 5 after.
            if (dis < 2000) {
                n = 10;
            } else {
                n = 5;
            }
            //bamboo road indicator
            if (MathUtil.random(0, n) == 0) {
                nextGround = false;
                nextDist = FLY_DISTANCE_LAND;
                //create bamboo road
                float offset = 20f;
                Sprite2D indicator = _bambooRoadIndicatorPart.remove(0);
                _groundArr[_groundIndex].addChild(indicator, G_BAMBOO_ROAD_INDICATOR);
                indicator.moveBLTo(_groundArr[_groundIndex].right() - 4 * offset, _groundArr[_groundIndex].top() - 5);
            } else {
                // Blend of the two gap bounds: pec 0 gives 150, and pec 20 gives 80 * 150 / 100 +
                // 20 * 300 / 100 = 180. pec's upper bound is 10 + dis / 100, so it grows with
                // distance run.
                int pec = MathUtil.random(0, (int) (10.0f + dis / 100));
                nextGround = true;
                nextDist = (100 - pec) * MIN_GROUND_DIS / 100 + pec * MAX_GROUND_DIS / 100; // random
            }

            //logo
            if (RandomSelect(0)) {
                Sprite2D logo = _logoList.remove(0);
                _groundArr[_groundIndex].addChild(logo, G_LOGO);
                // The logo sits 80 left of the platform's right edge, at its top.
                logo.moveBLTo(_groundArr[_groundIndex].right() - 80, _groundArr[_groundIndex].top() - 5);
            }
            generateAwards(false);
        }
    }

    private void createDao(int len, float my, float startx) {
        //create dao here
        int daoCnt = MathUtil.random(1, 6);
        GameNode2D daoNode2d = createDaoArray(daoCnt);
        _groundArr[_groundIndex].addChild(daoNode2d, G_DAO);
        daoNode2d.setV(0.0f, 1.0f);
        // Starts 30 below the line enemies stand on, moving up at y velocity +1 until updateGround
        // reverses it.
        daoNode2d.moveBLTo(MathUtil.random(startx, (len - 1) * AppConstants.GR_MID_PART_WIDTH + startx),
                my + AppConstants.GR_MID_PART_HEIGHT - 5 - 30);
        daoNode2d.setVisible(true);
        daoNode2d.moveBottom();
        ResourceManager.soundsMap.get("sword").play();
    }

    private GameNode2D createDaoArray(int daoCnt) {
        // Needs daoCnt of at least 1, since the array size is taken from the last sprite placed.
        GameNode2D daoNode2d = _daoList.remove(0);
        Sprite2D dao = null;

        for (int i = 0; i < daoCnt; i++) {
            dao = _daoPart.remove(0);
            // Resets any crop left on the sprite by updateGround from its last use.
            dao.setPart(0, 0, 1f, 1f);
            daoNode2d.addChild(dao, DAO_NODE_TAG);
            // Sprites sit one width apart from x = 0 inside the array node.
            dao.reMoveTo(dao.width() * i, 0.0f);
        }

        daoNode2d.setSize(-dao.width() / 2.0f, -dao.height() / 2.0f, daoCnt * dao.width(), dao.height());
        return daoNode2d;
    }

    /**
     * One enemy (G_ENEMY), fragment node (G_PIECE) and blood (G_BLOOD) are added per enemy, so
     * checkGroundElementsCollision can pair them by index.
     */
    private void createEnemyOnGround(int enemyNum, float mx, float my, float startx) {
        //add enemy
        for (int i = 0; i < enemyNum; i++) {
            // Enemies stand on the middle surface at a random x between startx and the right end
            // mx.
            AnimitedSprite2D enemy = _EnemyPart.remove(0);
            _groundArr[_groundIndex].addChild(enemy, G_ENEMY);
            enemy.moveBLTo(MathUtil.random(startx, mx), my + AppConstants.GR_MID_PART_HEIGHT - 5);
            enemy.setAction(ENEMY_WALK_ACTION);
            enemy.setVisible(true);
            enemy.setFrameFrequent(2);


            GameNode2D piece = _enemyPiecePart.remove(0);
            _groundArr[_groundIndex].addChild(piece, G_PIECE);
            // Fragments stay hidden, with a preset velocity (0, -15) and acceleration (0, -0.3),
            // until checkGroundElementsCollision shows them at a kill.
            piece.setVisible(false);
            piece.setV(0.0f, -15.0f);
            piece.setAcc(0, -0.3f);

            AnimitedSprite2D blood = _enemyBloodPart.remove(0);
            _groundArr[_groundIndex].addChild(blood, G_BLOOD);
            // Hidden until a kill; the end listener set in initRes hides it again after one play.
            blood.setVisible(false);
            blood.setAction(ENEMY_BLOOD_ACTION);
        }

    }

    private void generateAwards(boolean isBambooRoad) {
        if (GameData.GameMode != GameData.TUTORIAL_MODE) {
            float offset = 10.0f;
            // Pickup heights are drawn from 150 to 300 and raised by 10, while x spans the slot's
            // current left to right.
            float bloodY = MathUtil.random(150, 300);
            float dartY = MathUtil.random(150, 300);
            //award-pill
            int bloodCount = Game.gamingUi.getBloodCnt();
            // Fewer blood points make a blood pickup likelier: with 2 the test is random(0, 10) ==
            // 0. None is added at 5 or more.
            if (RandomSelect(bloodCount * 5) && bloodCount < 5) {
                AnimitedSprite2D bloodAddon = _bloodPart.remove(0);
                _groundArr[_groundIndex].addChild(bloodAddon, G_ADDON_BLOOD);

                bloodAddon.moveBLTo(MathUtil.random(_groundArr[_groundIndex].left(), _groundArr[_groundIndex].right()), bloodY + offset);
                bloodAddon.setVisible(true);
            }

            //award-dart
            if (RandomSelect(15)) {
                AnimitedSprite2D dartAddon = _dartPart.remove(0);
                _groundArr[_groundIndex].addChild(dartAddon, G_ADDON_DART);

                dartAddon.moveBLTo(MathUtil.random(_groundArr[_groundIndex].left(), _groundArr[_groundIndex].right()), dartY + offset);
                dartAddon.setVisible(true);
            }
        }
    }

    public GameNode2D[] getGrounds() {
        // Returns the live array itself, so callers see and can change the real slots.
        return _groundArr;
    }

    /**
     * Builds every pooled sprite once: 36 platform middles and 36 daos, and 6 each of dao nodes,
     * bamboos, bamboo-road ends, logos, indicators and pickups. It also builds 24 bamboo-road
     * middles, 12 enemies with blood and fragment nodes, 6 left and right pieces, and 12 under
     * pieces.
     */
    private void initRes(GameNode2D environmentNode2d) {
        //platform
        int i;
        for (i = 0; i < 36; i++) {
            _middlePart.add(new Sprite2D(ResourceManager.textureMap.get("bam_mid")));
            Sprite2D daoSprite = new Sprite2D(ResourceManager.textureMap.get("dao"));
            daoSprite.scale(1.3f);
            _daoPart.add(daoSprite);
        }

        for (i = 0; i < 6; i++) {
            _daoList.add(environmentNode2d.createNode());
            _shortBambooPart.add(new Sprite2D(ResourceManager.textureMap.get("dre3")));
            _longBambooPart.add(new Sprite2D(ResourceManager.textureMap.get("dre1")));
            _rightBambooRoadPart.add(new Sprite2D(ResourceManager.textureMap.get("fly_bam_right")));
            _leftBambooRoadPart.add(new Sprite2D(ResourceManager.textureMap.get("fly_bam_left")));
            for (int j = 0; j < MID_BAMBOO_LENGTH; j++) {
                _midBambooRoadPart.add(new Sprite2D(ResourceManager.textureMap.get("fly_bam_mid")));
            }

            _logoList.add(new Sprite2D(ResourceManager.textureMap.get("dre5")));
            _bambooRoadIndicatorPart.add(new Sprite2D(ResourceManager.textureMap.get("dre4")));

            AnimitedSprite2D bloodAddon = new AnimitedSprite2D(new FrameSequence2D[]{
                    new FrameSequence2D(ResourceManager.getArray("blood"), ADDON_BLOOD_ACTION)
            });
            bloodAddon.scaleSelf(1.3f);
            _bloodPart.add(bloodAddon);

            AnimitedSprite2D dart = new AnimitedSprite2D(new FrameSequence2D[]{
                    new FrameSequence2D(ResourceManager.getArray("dartfood_01", "dartfood_02", "dartfood_03"), ADDON_DART_ACTION)
            });

            dart.setFrameFrequent(2);
            dart.scaleSelf(1.2f);
            _dartPart.add(dart);
        }
        //enemy
        for (i = 0; i < enemyCnt * _groundCount; i++) {
            AnimitedSprite2D enemy = new AnimitedSprite2D(new FrameSequence2D[]{
                    new FrameSequence2D(ResourceManager.getArray("enemy_01", "enemy_02", "enemy_03", "enemy_04",
                            "enemy_05", "enemy_06", "enemy_07", "enemy_08", "enemy_09"), ENEMY_WALK_ACTION)
            });
            enemy.setV(-ENEMY_SPEED, 0.0f);
            _EnemyPart.add(enemy);
            enemy.setScaleSelf(1.2f);

            final FrameSequence2D sequence = new FrameSequence2D(ResourceManager.getArray("hurtblood_01",
                    "hurtblood_02", "hurtblood_03", "hurtblood_04", "hurtblood_05"), ENEMY_BLOOD_ACTION);
            final AnimitedSprite2D blood = new AnimitedSprite2D(new FrameSequence2D[]{
                    sequence
            });

            // Hides the blood sprite when its sequence finishes, so each kill shows one splash.
            sequence.setFrameSequenceEndLis(new FrameSequenceListener() {
                @Override
                public void notifySequenceEnd() {
                    blood.setVisible(false);
                }
            });

            blood.setFrameFrequent(2);
            blood.scale(2.0f);
            _enemyBloodPart.add(blood);

            float offset = 3.0f;
            GameNode2D pieceNode2d = environmentNode2d.createNode();
            // Nine fragments in a 3 by 3 grid: j % 3 - 1 is the column, and j / 3 the row. j = 0
            // lands at (-38, 30), j = 4 at (0, 0) and j = 8 at (26, -30), so the top row spreads
            // widest.
            for (int j = 0; j < 9; j++) {
                Sprite2D pieceSprite2d = new Sprite2D(ResourceManager.textureMap.get("enemy_frag_0" + (j + 1)));
                pieceNode2d.addChild(pieceSprite2d);
                pieceSprite2d.move((10 + (3 - j / 3) * offset) * 2.0f * (j % 3 - 1), (1 - j / 3) * 30);
            }

            pieceNode2d.setVisible(false);
            _enemyPiecePart.add(pieceNode2d);
        }

        for (i = 0; i < _groundCount; i++) {
            _leftPart.add(new Sprite2D(ResourceManager.textureMap.get("bam_left")));
            _rightPart.add(new Sprite2D(ResourceManager.textureMap.get("bam_right")));
            _underPart.add(new Sprite2D(ResourceManager.textureMap.get("bam_under")));
            _underPart.add(new Sprite2D(ResourceManager.textureMap.get("bam_under")));
        }
    }

    /**
     * True when MathUtil.random(0, denominator) returns 0, so a larger denominator makes it rarer.
     */
    private boolean RandomSelect(int denominator) {
        int n = MathUtil.random(0, denominator);
        return n == 0;
    }
}
