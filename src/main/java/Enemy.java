/*
 * Runs one enemy on a map of 20-pixel tiles: while hidden it appears at a spawn tile chosen by
 * stage and routeIndex, then walks pixel by pixel in one of four directions, turns at random on
 * bumping terrain or another enemy, and fires one shot that flies 20 pixels per update. update()
 * is the per-tick entry and runs shot flight, explosion expiry, spawning, movement, the end of the
 * firing animation and timed firing, in that order. It reads and changes static state in
 * GameCanvas (playerShip, units, tick) and in TileMap.tiles. shots, shotSprite, explosion and
 * random exist only on copies built by the second constructor.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * mode and direction together form a small state machine. A move mode (10 to 40) becomes firing
 * mode 50 when fire() succeeds, and update() turns 50 back into the move mode that matches
 * direction.
 */
public final class Enemy extends AnimatedSprite2 {

  /**
   * Used only to pick a turn in patrol(); each copy gets its own instance.
   */
  public Random random;
  /**
   * Per-enemy copy of the shot graphic. fire() sets its animation to match the shot's direction,
   * and draw() places it at the shot's coordinates.
   */
  public AnimatedSprite shotSprite;
  /**
   * Per-enemy explosion shown where this enemy's shot hits something. Only one plays at a time: a
   * hit while it is visible starts no new one, and update() hides it after its last frame.
   */
  public HiddenSprite explosion;
  /**
   * Sheet of 20 x 20 pickup icons laid side by side, shared between the prototype and every copy
   * made from it.
   */
  public Image pickupImage; 
  /**
   * Only 1 to 7 draw anything in drawPickup(); each value picks a 20 px column of pickupImage.
   */
  public byte pickupKind;
  /**
   * Current state code as listed above setMode(). update() and patrol() switch on it, and any
   * other value leaves the enemy still and unable to fire.
   */
  public int mode;
  /**
   * direction uses the same 1 to 4 codes as shots[0][0] and decides which firing animation mode 50
   * shows and which move mode it returns to. spawnCount counts spawns in update(), which stops
   * respawning once it reaches spawnLimit.
   */
  public int direction, spawnLimit, spawnCount;
  /**
   * One shot slot per enemy, laid out as {state, x, y}. A state of 0 means the slot is free, and 1
   * to 4 is a shot in flight up, down, left or right. fire() and draw() use only shots[0], while
   * updateShots() walks every row.
   */
  public int[][] shots;
  /**
   * Must be true, together with visible, before update() lets the enemy move or fire on its timer.
   */
  public boolean active;
  /**
   * Set to 2 on each spawn and drawn as a bar health * 10 pixels wide, so 2 fills the 20-pixel
   * outline and 1 fills half. Nothing in this class lowers it.
   */
  public int health;
  public int routeIndex;
  /**
   * Spawning clears this; when it is true, draw() adds the health bar over the sprite.
   */
  public boolean showHealth;
  /**
   * Pixels moved per update, passed to patrol() as the step count. Each pixel is checked for
   * collisions separately, so a larger speed costs more checks but cannot step past a tile.
   */
  public int speed;
  /**
   * Last random choice in patrol(), from 0 to 2. A 0 reverses, while 1 and 2 try the two
   * perpendicular directions in opposite orders of preference.
   */
  public int turn;
  /**
   * World position of the pickup's top-left corner; drawPickup() subtracts the camera offset from
   * this and from pickupY.
   */
  public int pickupX;
  public int pickupY;
  
 
  // mode: 10 up, 20 down, 30 left, 40 right, 50 firing
  public void setMode(int mode) {
    this.mode = mode;
   
      // A mode outside the five codes is still stored but leaves the animation unchanged. Mode 50
      // reads direction, so direction must be set first, as fire() does; with a direction outside
      // 1 to 4 the animation also stays as it was.
      switch (mode) {
        case 10: setAnimation(4);
        break;
        case 20: setAnimation(6);
        break;
        case 30: setAnimation(7);
        break;
        case 40: setAnimation(5);
        break;
        case 50: 
          switch (direction) {
            case 1: setAnimation(8);
            break;
            case 2: setAnimation(10);
            break;
            case 3: setAnimation(11);
            break;
            case 4: setAnimation(9);
            break;
          }
        break;
      }
  }
  
  /**
   * Launches the shot from the side the enemy faces, records the firing direction and switches to
   * mode 50. For an enemy at (100, 200) in mode 30, the shot starts at (95, 200) with state 3 and
   * direction becomes 3.
   */
  private void fire() {
    // Does nothing while the single slot still holds a shot, so an enemy has at most one shot in
    // flight.
    if (0 < shots.length && shots[0][0] == 0) {
      switch (mode) {
        // Vertical shots start 10 pixels from posY and horizontal ones 5 pixels from posX. The
        // shotSprite animation goes with the direction: up 0, right 1, down 2, left 3.
        case 10: shots[0][1] = posX; 
          shots[0][2] = posY - 10; 
          shots[0][0] = 1; 
          direction = 1;
          shotSprite.setAnimation(0); 
          break;
        case 20: shots[0][1] = posX; 
          shots[0][2] = posY + 10; 
          shots[0][0] = 2;
          direction = 2;
          shotSprite.setAnimation(2); 
          break;
        case 30: shots[0][1] = posX - 5; 
          shots[0][2] = posY; 
          shots[0][0] = 3;
          direction = 3;
          shotSprite.setAnimation(3); 
          break;
        case 40: shots[0][1] = posX + 5; 
          shots[0][2] = posY; 
          shots[0][0] = 4;
          direction = 4;
          shotSprite.setAnimation(1); 
          break;
        // In mode 50 or any unknown mode, no shot is launched and the mode is left unchanged, so
        // an enemy cannot fire again during its firing animation.
        default: return;
      }
      // Runs only after a shot was placed. The firing animation then holds the enemy still until
      // update() sees its last frame.
      setMode(50);
    }
  }
  
  /**
   * Builds a prototype that holds the sheet used by drawPickup(). The copy constructor is the one
   * that allocates shots, shotSprite and explosion.
   */
  public Enemy(Image[] image, String name, Image pickupImage) {
    super(image, name);
    this.pickupImage = pickupImage; 
    // System.gc() only asks the VM for a collection; nothing in this class depends on whether it
    // runs.
    System.gc();
  }
  
  /**
   * Shares pickupImage with the prototype but copies shotSprite and explosion, so their animation
   * state belongs to each enemy. routeIndex selects the spawn point, the firing rate and the
   * self-exclusion in hitsEnemy().
   */
  public Enemy(Enemy enemy, AnimatedSprite shotSprite, HiddenSprite explosion, int route) {
    super(enemy);
    this.shotSprite = new AnimatedSprite(shotSprite);
    this.explosion = new HiddenSprite(explosion);
    this.pickupImage = enemy.pickupImage;
    // A single row, so fire() and draw(), which touch only shots[0], cover every slot that
    // updateShots() walks. The row starts as {0, 0, 0}, a free slot.
    this.shots = new int[1][3];
    // Each copy gets its own generator; patrol() draws from it only when choosing a turn.
    this.random = new Random();
    this.routeIndex = route;
    System.gc();
  }
 
  /**
   * Moves each live shot 20 pixels per call, one pixel at a time, so a thin wall or the player
   * cannot be jumped over. A shot that starts a call past the map-edge margin is freed instead of
   * moved. On a hit the slot is freed and, if this enemy's explosion is idle, the explosion starts
   * 20 pixels beyond the hit point in the direction of travel.
   */
  private void updateShots() {
    for (int j = 0; j < shots.length; j++) {
        if (shots[j][0] == 1) {
          // Upward flight continues only while y is above 20. A shot at y = 21 ends this call at y
          // = 1 and is freed on the next call, so y stays non-negative for the tile lookups.
          if (shots[j][2] > 0 + 20) {
            // The loop always runs all 20 steps. Once the slot is freed, damagePlayer() rejects
            // further contacts because it checks shots[0][0], but the other two tests still run at
            // the later positions.
            for (int i = 0; i < 20; i++) {
              shots[j][2] = shots[j][2] - 1;
              // The tests short-circuit in this order: a wall hit returns before the player is
              // checked, and a player-shot hit is tested only when neither of the first two
              // matched. As side effects, hitsWall() may rewrite the tile and hitsPlayerShot()
              // frees the player's shot.
              if(hitsWall(shots[j][1], shots[j][2]) ||
                 damagePlayer(shots[j][1], shots[j][2]) ||
                 hitsPlayerShot(shots[j][1], shots[j][2])) {
                shots[j][0] = 0;
                if (!explosion.visible) {
                  // The explosion is placed 20 pixels further up than the hit point; the other
                  // directions offset it the same way along their travel.
                  explosion.setPosition(shots[j][1], shots[j][2] - 20);
                  explosion.visible = true;
                  explosion.setAnimation(0);
                }
              }
            }
          }
          else {
            // Freed without moving, so draw() no longer shows it.
            shots[j][0] = 0;
          }
        }
          else if (shots[j][0] == 2){
            // Downward limit is mapHeight - 25. With a height of 400 the shot keeps flying while y
            // <= 375 and can reach y = 395 before being freed.
            if (shots[j][2] <= TileMap.mapHeight - 25) {
              for (int i = 0; i < 20; i++) {
                shots[j][2] = shots[j][2] + 1;
                if(hitsWall(shots[j][1], shots[j][2]) ||
                   damagePlayer(shots[j][1], shots[j][2]) ||
                   hitsPlayerShot(shots[j][1], shots[j][2])) {
                  shots[j][0] = 0; 
                  if (!explosion.visible) {
                    explosion.setPosition(shots[j][1], shots[j][2] + 20);
                    explosion.visible = true;
                    explosion.setAnimation(0);
                  }
                }
              }
            }
            else {
              shots[j][0] = 0;
            }
          }
          else if (shots[j][0] == 3){
            // Leftward flight mirrors upward flight on x and stops once x is 20 or less.
            if (shots[j][1] > 0 + 20) {
              for (int i = 0; i < 20; i++) {
                shots[j][1] = shots[j][1] - 1;
                if(hitsWall(shots[j][1], shots[j][2]) ||
                   damagePlayer(shots[j][1], shots[j][2]) ||
                   hitsPlayerShot(shots[j][1], shots[j][2])) {
                  shots[j][0] = 0; 
                  if (!explosion.visible) {
                    explosion.setPosition(shots[j][1] - 20, shots[j][2]);
                    explosion.visible = true;
                    explosion.setAnimation(0);
                  }
                }
              }
            }
            else {
              shots[j][0] = 0; 
            }
          }
          else if (shots[j][0] == 4){
            // Rightward limit is mapWidth - 20, so a shot can end a call as far right as mapWidth
            // itself.
            if (shots[j][1] <= TileMap.mapWidth - 20) {
              for (int i = 0; i < 20; i++) {
                shots[j][1] = shots[j][1] + 1;
                if(hitsWall(shots[j][1], shots[j][2]) ||
                   damagePlayer(shots[j][1], shots[j][2]) ||
                   hitsPlayerShot(shots[j][1], shots[j][2])) {
                  shots[j][0] = 0; 
                  if (!explosion.visible) {
                    explosion.setPosition(shots[j][1] + 20, shots[j][2]);
                    explosion.visible = true;
                    explosion.setAnimation(0);
                  }
                }
              }
            }
            else {
              shots[j][0] = 0; 
            }
          }
        }
      }
    
  
  /**
   * Checks against every live entry in the player's shot array using a 10 x 10 box at each
   * entry's position. The first entry touched is cleared and ends this shot too.
   */
  private boolean hitsPlayerShot(int x, int y) {
    for (int j = 0; j < GameCanvas.playerShip.shots.length; j++) {
        // The player shot's box spans 10 pixels right and down from its stored position, while
        // this shot is a 20 x 20 box around (x, y). With a player shot at x = 100, they meet
        // horizontally for x from 91 to 119.
        if(GameCanvas.playerShip.shots[j][0] != 0 && intersects(x, y, GameCanvas.playerShip.shots[j][1], GameCanvas.playerShip.shots[j][2], 10, 10)) {
          GameCanvas.playerShip.shots[j][0] = 0; 
          return true;
        }
      }
    return false;
  }
  
  // Solid tiles stop the shot; tiles 36 and 54 are swapped for their damaged forms
  private boolean hitsWall(int x, int y) {
    // Only a small window of tiles around the point is scanned. For y = 130 the tile row is 6, so
    // rows 4 to 7 are checked: two above and one below, because the end bound is exclusive. The
    // bounds are clamped to the map so the array indices stay valid.
    int startY = y / 20 - 2;
    if (startY < 0) {
      startY = 0;
    }
    int endY = y / 20 + 2;
    if (endY > TileMap.tiles.length) {
      endY = TileMap.tiles.length;
    }
    int startX = x / 20 - 2;
    if (startX < 0) {
      startX =  0;
    }
    int endX = x / 20 + 2;
    if (endX > TileMap.tiles[0].length) {
      endX = TileMap.tiles[0].length;
    }
    for (int i = startY; i < endY; i++) {
      for (int j = startX; j < endX; j++) {
        // A hit needs both a tile from this set and box overlap; any id not listed, including 63,
        // lets the shot through.
        if((TileMap.tiles[i][j]==28) || (TileMap.tiles[i][j]==29) || (TileMap.tiles[i][j]==30) || 
           (TileMap.tiles[i][j]==31) || (TileMap.tiles[i][j]==32) || (TileMap.tiles[i][j]==33) || 
           (TileMap.tiles[i][j]==34) || (TileMap.tiles[i][j]==35) || (TileMap.tiles[i][j]==36) || 
           (TileMap.tiles[i][j]==37) || (TileMap.tiles[i][j]==38) || (TileMap.tiles[i][j]==39) || 
           (TileMap.tiles[i][j]==40) || (TileMap.tiles[i][j]==41) || (TileMap.tiles[i][j]==42) || 
           (TileMap.tiles[i][j]==43) || (TileMap.tiles[i][j]==44) || (TileMap.tiles[i][j]==45) || 
           (TileMap.tiles[i][j]==46) || (TileMap.tiles[i][j]==47) || (TileMap.tiles[i][j]==48) || 
           (TileMap.tiles[i][j]==49) || (TileMap.tiles[i][j]==50) || (TileMap.tiles[i][j]==51) || 
           (TileMap.tiles[i][j]==52) || (TileMap.tiles[i][j]==53) || (TileMap.tiles[i][j]==54) || 
           (TileMap.tiles[i][j]==55) || (TileMap.tiles[i][j]==56) || (TileMap.tiles[i][j]==64) || 
           (TileMap.tiles[i][j]==65) || (TileMap.tiles[i][j]==68) || (TileMap.tiles[i][j]==69) || 
           (TileMap.tiles[i][j]==70) || (TileMap.tiles[i][j]==71) || (TileMap.tiles[i][j]==72) || 
           (TileMap.tiles[i][j]==81) || (TileMap.tiles[i][j]==82) || (TileMap.tiles[i][j]==83) || 
           (TileMap.tiles[i][j]==84) || (TileMap.tiles[i][j]==91) || (TileMap.tiles[i][j]==92) || 
           (TileMap.tiles[i][j]==93) || (TileMap.tiles[i][j]==100) ||
                                        (TileMap.tiles[i][j]==101) ||
                                        (TileMap.tiles[i][j]==102) ||
                                        (TileMap.tiles[i][j]==109) ||
                                        (TileMap.tiles[i][j]==110) ||
                                        (TileMap.tiles[i][j]==111) ||
                                        (TileMap.tiles[i][j]==112) ||
                                        (TileMap.tiles[i][j]==118) ||
                                        (TileMap.tiles[i][j]==119) ||
                                        (TileMap.tiles[i][j]==120) ||
                                        (TileMap.tiles[i][j]==121) ||
                                        (TileMap.tiles[i][j]==129) ||
                                        (TileMap.tiles[i][j]==130) ||
                                        (TileMap.tiles[i][j]==131) ||
                                        (TileMap.tiles[i][j]==132)) {
          // Tile (i, j) covers pixels j * 20 to j * 20 + 20 across and i * 20 to i * 20 + 20 down,
          // tested against a 20 x 20 box around the shot.
          if(overlaps(x, y, j * 20, i * 20, 20, 20)) {
            // Tile 45 is itself in the solid set, so a tile first changed from 36 still stops
            // later shots. Tile 63 is not in the set, so a tile changed from 54 no longer blocks
            // anything.
            if (TileMap.tiles[i][j] == 36) {
              TileMap.tiles[i][j] = 45;
            }
            if (TileMap.tiles[i][j] == 54) {
              TileMap.tiles[i][j] = 63;
            }
            // Returns at the first matching tile, so one pixel step changes at most one tile.
            return true;
          }
        }
      }
    }
    return false;
  }
 
  /**
   * True when a 20 x 20 box centred on (sub_x, sub_y) overlaps the given rectangle. The
   * comparisons are strict, so boxes that only share an edge do not count: centre x = 30 against a
   * rectangle starting at x = 40 gives 40 > 40, which is false.
   */
  private static boolean overlaps(int sub_x, int sub_y, int wall_x, int wall_y, int wall_w, int wall_h) {
    if (sub_x + 10 > wall_x &&
        sub_x - 10 < wall_x + wall_w &&
        sub_y + 10 > wall_y &&
        sub_y - 10 < wall_y + wall_h) {
          return true;
    }
    return false;
  }
  
  /**
   * Blocks movement and spawning on any visible unit whose 20 x 20 box, centred on its position,
   * overlaps the 20 x 20 box around (x, y). Units with the same routeIndex as this one are
   * skipped, which keeps the enemy from colliding with itself.
   */
  private boolean hitsEnemy(int x, int y)
  {
    for(int j = 0; j < GameCanvas.units.length; j++)
    {
      // Two centred 20 x 20 boxes overlap when the centres are less than 20 pixels apart on both
      // axes, for example (100, 100) and (119, 85).
      if(GameCanvas.units[j].visible &&
         overlaps(x, y, GameCanvas.units[j].posX - 10, GameCanvas.units[j].posY - 10, 20, 20) &&  
         GameCanvas.units[j].routeIndex != routeIndex)
      {
        return true;  
      }
    }
    return false;
  }
  
  /**
   * The player box is 20 x 20 and centred on playerShip's position. Unlike damagePlayer(), this
   * ignores the player's visibility.
   */
  private boolean hitsPlayer(int x, int y) {
    if (intersects(x, y, GameCanvas.playerShip.posX - 10, GameCanvas.playerShip.posY - 10, 20, 20)) { 
          return true;  
        }  
      return false; 
  }
  
  /**
   * Counts only while this enemy's shot is live and the player is visible. With the shield active
   * the shot is stopped but does no damage. Otherwise each hit uses up one of hitPoints, and a
   * hit at 0 hides the player.
   */
  private boolean damagePlayer(int x, int y) {
    if (intersects(x, y, GameCanvas.playerShip.posX - 10, GameCanvas.playerShip.posY - 10, 20, 20) &&  GameCanvas.playerShip.visible &&
        shots[0][0] != 0) {
      if (!GameCanvas.playerShip.shieldActive) {
        // With 2 hit points the player survives hits that take it to 1 and then 0, and the third
        // hit hides it. After that the visibility check above ignores the player, so no further
        // hits count.
        if (GameCanvas.playerShip.hitPoints == 0) {
          GameCanvas.playerShip.visible = false;
        }
        else {
          GameCanvas.playerShip.hitPoints--;
        }
      }  
      return true;  
    }  
    return false; 
  }
    
  /**
   * Same test as overlaps(): a 20 x 20 box around (sub_x, sub_y) against the rectangle, with
   * strict edges.
   */
  private static boolean intersects(int sub_x, int sub_y, int wall_x, int wall_y, int wall_w, int wall_h) {
    if (sub_x + 10 > wall_x &&
        sub_x - 10 < wall_x + wall_w &&
        sub_y + 10 > wall_y &&
        sub_y - 10 < wall_y + wall_h) {
          return true;
          
        }
    return false;
  }
  
  /**
   * Same window and solid-tile set as hitsWall(), but it only reports contact and never rewrites a
   * tile. patrol() uses it both for each pixel of movement and to probe 20 pixels to the side
   * before turning.
   */
  private boolean hitsTerrain(int x, int y) {
    int startY = y / 20 - 2;
    if (startY < 0) {
      startY = 0;
    }
    int endY = y / 20 + 2;
    if (endY > TileMap.tiles.length) {
      endY = TileMap.tiles.length;
    }
    int startX = x / 20 - 2;
    if (startX < 0) {
      startX =  0;
    }
    int endX = x / 20 + 2;
    if (endX > TileMap.tiles[0].length) {
      endX = TileMap.tiles[0].length;
    }
    for (int i = startY; i < endY; i++) {
      for (int j = startX; j < endX; j++) {
        if((TileMap.tiles[i][j]==28) || (TileMap.tiles[i][j]==29) || (TileMap.tiles[i][j]==30) || 
           (TileMap.tiles[i][j]==31) || (TileMap.tiles[i][j]==32) || (TileMap.tiles[i][j]==33) || 
           (TileMap.tiles[i][j]==34) || (TileMap.tiles[i][j]==35) || (TileMap.tiles[i][j]==36) || 
           (TileMap.tiles[i][j]==37) || (TileMap.tiles[i][j]==38) || (TileMap.tiles[i][j]==39) || 
           (TileMap.tiles[i][j]==40) || (TileMap.tiles[i][j]==41) || (TileMap.tiles[i][j]==42) || 
           (TileMap.tiles[i][j]==43) || (TileMap.tiles[i][j]==44) || (TileMap.tiles[i][j]==45) || 
           (TileMap.tiles[i][j]==46) || (TileMap.tiles[i][j]==47) || (TileMap.tiles[i][j]==48) || 
           (TileMap.tiles[i][j]==49) || (TileMap.tiles[i][j]==50) || (TileMap.tiles[i][j]==51) || 
           (TileMap.tiles[i][j]==52) || (TileMap.tiles[i][j]==53) || (TileMap.tiles[i][j]==54) || 
           (TileMap.tiles[i][j]==55) || (TileMap.tiles[i][j]==56) || (TileMap.tiles[i][j]==64) || 
           (TileMap.tiles[i][j]==65) || (TileMap.tiles[i][j]==68) || (TileMap.tiles[i][j]==69) || 
           (TileMap.tiles[i][j]==70) || (TileMap.tiles[i][j]==71) || (TileMap.tiles[i][j]==72) || 
           (TileMap.tiles[i][j]==81) || (TileMap.tiles[i][j]==82) || (TileMap.tiles[i][j]==83) || 
           (TileMap.tiles[i][j]==84) || (TileMap.tiles[i][j]==91) || (TileMap.tiles[i][j]==92) || 
           (TileMap.tiles[i][j]==93) || (TileMap.tiles[i][j]==100) ||
                                        (TileMap.tiles[i][j]==101) ||
                                        (TileMap.tiles[i][j]==102) ||
                                        (TileMap.tiles[i][j]==109) ||
                                        (TileMap.tiles[i][j]==110) ||
                                        (TileMap.tiles[i][j]==111) ||
                                        (TileMap.tiles[i][j]==112) ||
                                        (TileMap.tiles[i][j]==118) ||
                                        (TileMap.tiles[i][j]==119) ||
                                        (TileMap.tiles[i][j]==120) ||
                                        (TileMap.tiles[i][j]==121) ||
                                        (TileMap.tiles[i][j]==129) ||
                                        (TileMap.tiles[i][j]==130) ||
                                        (TileMap.tiles[i][j]==131) ||
                                        (TileMap.tiles[i][j]==132)) {
          if(intersects(x, y, j * 20, i * 20, 20, 20)) {
            return true;
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Draws at world coordinates shifted by the camera. The source x is (pickupKind - 1) * 20, so
   * pickupKind 4 reads from x = 60. Any other value draws nothing.
   */
  public void drawPickup(Graphics g) {
    switch(pickupKind) {
     case 1: Painter.drawClipped(g, pickupX - TileMap.cameraX, pickupY - TileMap.cameraY, 20, 20, pickupImage, 0, 0); break;
     case 2: Painter.drawClipped(g, pickupX - TileMap.cameraX, pickupY - TileMap.cameraY, 20, 20, pickupImage, 20, 0); break;
     case 3: Painter.drawClipped(g, pickupX - TileMap.cameraX, pickupY - TileMap.cameraY, 20, 20, pickupImage, 40, 0); break;
     case 4: Painter.drawClipped(g, pickupX - TileMap.cameraX, pickupY - TileMap.cameraY, 20, 20, pickupImage, 60, 0); break;
     case 5: Painter.drawClipped(g, pickupX - TileMap.cameraX, pickupY - TileMap.cameraY, 20, 20, pickupImage, 80, 0); break;
     case 6: Painter.drawClipped(g, pickupX - TileMap.cameraX, pickupY - TileMap.cameraY, 20, 20, pickupImage, 100, 0); break;
     case 7: Painter.drawClipped(g, pickupX - TileMap.cameraX, pickupY - TileMap.cameraY, 20, 20, pickupImage, 120, 0); break;
    }
  }
  
  /**
   * Draws in layers: the shot first, so the enemy sprite covers it where they overlap, then the
   * sprite, then the health bar, and finally the explosion on top.
   */
  public void draw(Graphics g) {
    // The shot sprite marks the live shot and is drawn only while the slot is in use.
    if (0 < shots.length && shots[0][0] != 0) {
      shotSprite.drawAt(g, shots[0][1], shots[0][2]);
    }
    super.draw(g);
    // The bar is placed on screen by subtracting the camera offset; it starts 10 pixels left of
    // posX and at posY.
    if (showHealth) {
      g.setColor(0x0FF00000);
      g.drawRect(posX - TileMap.cameraX  - 10, posY - TileMap.cameraY , 20, 5);
      // Fill width is health * 10: health 2 gives 20 pixels, the full outline, and health 1 gives
      // 10.
      g.fillRect(posX - TileMap.cameraX - 10, posY - TileMap.cameraY , health * 10, 5);
    }
    // The explosion is drawn by its own sprite at the position updateShots() gave it, independent
    // of where the enemy is.
    if (explosion.visible) {
      explosion.draw(g);
    }
  }
  
  /**
   * Moves the enemy up to dy pixels (vertical modes) or dx pixels (horizontal modes), one pixel at
   * a time. On touching the player, a step backs off and fires on every tenth tick. On hitting
   * terrain or another enemy, it backs off and picks a new mode at random. A sideways turn is
   * taken only if a probe 20 pixels that way is free of terrain; otherwise the other side is
   * tried, and if both are blocked the enemy reverses.
   */
  private void patrol(int dx, int dy) {
    switch (mode) {
      // An enemy already within 20 pixels of the top does not move and picks a new direction
      // straight away, with the same choices as after a bump.
      case 10: if (posY >= 0 + 20) {
                 // The case was chosen on entry, so if a bump or fire() changes mode mid-loop, the
                 // remaining steps still move up. The new mode takes effect from the next
                 // update().
                 for (int n = 0; n < dy; n++) {
                   posY = posY - 1;
                   // Contact with the player is undone at once, so the enemy does not move onto
                   // it. Firing here is paced only by tick, on top of the routeIndex timer in
                   // update().
                   if (hitsPlayer(posX, posY)) {
                       posY = posY + 1;
                       if (GameCanvas.tick % 10 == 0) fire();
                   }
                   // The empty branch is the normal case, where the step stands. Only terrain, or
                   // an enemy with a different routeIndex, sends control to the else branch.
                   if (!(hitsTerrain(posX, posY)) &&!(hitsEnemy(posX, posY))) {
                     
                   }
                   else {
                     // Undoing the step first means the side probes below are taken from the last
                     // free position.
                     posY = posY + 1;
                     // The unsigned shift clears the sign bit, so the remainder is 0, 1 or 2; a
                     // plain nextInt() % 3 could be negative and match no case.
                     turn = (random.nextInt() >>> 1) % 3;
                     switch (turn) {
                       case 0: setMode(20);
                               break;
                       // Only terrain is probed, not other enemies; a turn toward an enemy is
                       // caught by the next bump.
                       case 1: if (!(hitsTerrain(posX - 20, posY))) {
                                 setMode(30);
                               }
                               else if (!(hitsTerrain(posX + 20, posY))){
                                 setMode(40);
                               }
                               else {
                                 setMode(20);
                               }
                               break;
                       case 2: if (!(hitsTerrain(posX + 20, posY))) {
                                 setMode(40);
                               }
                               else if (!(hitsTerrain(posX - 20, posY))) {
                                 setMode(30);
                               }
                               else {
                                 setMode(20);
                               }
                               break;
                     }
                   }
                 }
               }  
               else {
                 turn = (random.nextInt() >>> 1) % 3;
                 switch (turn) {
                   case 0: setMode(20); 
                       break;
                   case 1: if (!(hitsTerrain(posX - 20, posY))) {
                                 setMode(30);
                               }
                              else if (!(hitsTerrain(posX + 20, posY))){
                               setMode(40);
                             }
                             else {
                               setMode(20);
                             }
                             break;
                   case 2: if (!(hitsTerrain(posX + 20, posY))) {
                               setMode(40);
                             }
                             else if (!(hitsTerrain(posX - 20, posY))) {
                               setMode(30);
                             }
                             else {
                               setMode(20);
                             }
                             break;
                 } 
               }
               break;
      // Downward limit is mapHeight - 25, the same margin the shots use. The rest mirrors the
      // upward case, with up as the reversal.
      case 20: if (posY < TileMap.mapHeight - 25) {
                 for (int n = 0; n < dy; n++) {
                   posY = posY + 1;
                   if (hitsPlayer(posX, posY)) {
                    posY = posY - 1;
                    if (GameCanvas.tick % 10 == 0) fire();
                   }
                   if (!(hitsTerrain(posX, posY)) && !(hitsEnemy(posX, posY))) {
                     
                   }
                   else {
                     posY = posY - 1;
                     turn = (random.nextInt() >>> 1) % 3;
                     switch (turn) {
                       case 0: setMode(10);
                               break;
                       case 1: if (!(hitsTerrain(posX - 20, posY))) {
                                 setMode(30);
                               }
                               else if (!(hitsTerrain(posX + 20, posY))){
                                 setMode(40);
                               }
                               else {
                                 setMode(10);
                               }
                               break;
                       case 2: if (!(hitsTerrain(posX + 20, posY))) {
                                 setMode(40);
                               }
                               else if (!(hitsTerrain(posX - 20, posY))) {
                                 setMode(30);
                               }
                               else {
                                 setMode(10);
                               }
                               break;
                     }
                   }
                 }
               }
               else {
                 turn = (random.nextInt() >>> 1) % 3;
                 switch (turn) {
                   case 0: setMode(10); 
                           break;
                   case 1: if (!(hitsTerrain(posX - 20, posY))) {
                                 setMode(30);
                               }
                              else if (!(hitsTerrain(posX + 20, posY))){
                               setMode(40);
                             }
                             else {
                               setMode(10);
                             }
                             break;
                   case 2: if (!(hitsTerrain(posX + 20, posY))) {
                               setMode(40);
                             }
                             else if (!(hitsTerrain(posX - 20, posY))) {
                               setMode(30);
                             }
                             else {
                               setMode(10);
                             }
                             break;
                 }
               }
               break;
      
               // Leftward movement needs posX of at least 20. Turns here try up and down, probing
               // 20 pixels above and below, and reverse to the right when both are blocked.
               case 30: if (posX >= 0 + 20) {
                          for (int m = 0; m < dx; m++) {
                            posX = posX - 1;
                            if (hitsPlayer(posX, posY)) {
                              posX = posX + 1;
                              if (GameCanvas.tick % 10 == 0) fire();
                            }
                            if (!(hitsTerrain(posX, posY)) && !(hitsEnemy(posX, posY))) {
                             
                            }
                            else {
                              posX = posX + 1;
                              turn = (random.nextInt() >>> 1) % 3;
                              switch (turn) {
                                case 0: setMode(40);
                                        break;
                                case 1: if (!(hitsTerrain(posX, posY - 20))) {
                                          setMode(10);
                                        }
                                        else if (!(hitsTerrain(posX, posY + 20))){
                                          setMode(20);
                                        }
                                        else {
                                          setMode(40);
                                        }
                                        break;
                                case 2: if (!(hitsTerrain(posX, posY + 20))) {
                                          setMode(20);
                                        }
                                        else if (!(hitsTerrain(posX, posY - 20))) {
                                          setMode(10);
                                        }
                                        else {
                                          setMode(40);
                                        }
                                        break;
                              }
                            }
                          }
                        }
                        else {
                          turn = (random.nextInt() >>> 1) % 3;
                          switch (turn) {
                            case 0: setMode(40);
                                    break;
                            case 1: if (!(hitsTerrain(posX, posY - 20))) {
                                        setMode(10);
                                      }
                                      else if (!(hitsTerrain(posX, posY + 20))){
                                        setMode(20);
                                      }
                                      else {
                                        setMode(40);
                                      }
                                      break;
                            case 2: if (!(hitsTerrain(posX, posY + 20))) {
                                        setMode(20);
                                      }
                                      else if (!(hitsTerrain(posX, posY - 20))) {
                                        setMode(10);
                                      }
                                      else {
                                        setMode(40);
                                      }
                                      break;
                          }
                        }
                        break;
      
      // Rightward limit is mapWidth - 20. On a bump, the choices mirror the leftward case, with
      // left as the reversal.
      case 40: if (posX < TileMap.mapWidth - 20) {
                 for (int m = 0; m < dx; m++) {
                   posX = posX + 1;
                   if (hitsPlayer(posX, posY)) {
                     posX = posX - 1;
                     if (GameCanvas.tick % 10 == 0) fire();
                   }
                   if (!(hitsTerrain(posX, posY)) && !(hitsEnemy(posX, posY))) {
                     
                   }
                   else {
                     posX = posX - 1;
                     turn = (random.nextInt() >>> 1) % 3;
                     switch (turn) {
                       case 0: setMode(30);
                               break;
                       case 1: if (!(hitsTerrain(posX, posY - 20))) {
                                   setMode(10);
                                 }
                                else if (!(hitsTerrain(posX, posY + 20))){
                                 setMode(20);
                               }
                               else {
                                 setMode(30);
                               }
                               break;
                       case 2: if (!(hitsTerrain(posX, posY + 20))) {
                                 setMode(20);
                               }
                               else if (!(hitsTerrain(posX, posY - 20))) {
                                 setMode(10);
                               }
                               else {
                                 setMode(30);
                               }
                               break;
                     }
                   }
                 }
               }
               else {
                 turn = (random.nextInt() >>> 1) % 3;
                 switch (turn) {
                   case 0: setMode(30);
                           break;
                   case 1: if (!(hitsTerrain(posX, posY - 20))) {
                                 setMode(10);
                               }
                              else if (!(hitsTerrain(posX, posY + 20))){
                               setMode(20);
                             }
                             else {
                               setMode(30);
                             }
                             break;
                   case 2: if (!(hitsTerrain(posX, posY + 20))) {
                               setMode(20);
                             }
                             else if (!(hitsTerrain(posX, posY - 20))) {
                               setMode(10);
                             }
                             else {
                               setMode(30);
                             }
                             break;
                 } 
               }
               break;
      
      
      
    }
  }
  
  /**
   * Called once per game tick. Shots are advanced before the enemy moves, so a shot fired at the
   * end of this call is drawn at its start point this frame and first moves on the next call.
   */
  public void update() {
    updateShots();
    if (explosion.visible) {
      // Hiding the explosion frees it for the next hit. updateShots() runs before this check, so a
      // hit in the same tick as the last frame gets no explosion of its own.
      if (explosion.isLastFrame()) {
        explosion.visible = false;
      }
    }
    // Once spawnCount reaches spawnLimit, a hidden enemy stays hidden, but its remaining shot and
    // explosion still update above.
    if (spawnCount < spawnLimit) {
      // Spawning happens only while the enemy is hidden and spawnCount is below spawnLimit.
      if (!(visible)) {
        // Each currentStage from 4 to 19 has its own spawn table, indexed by routeIndex. Other
        // levels never spawn here.
        switch(GameCanvas.currentStage) {
          // Spawn tables hold tile coordinates as {column, row}. Multiplying by 20 and adding 10
          // gives the tile's centre, so {3, 5} places the enemy at (70, 110). If the player or
          // another enemy covers that point, nothing happens and the spawn is retried on the next
          // update().
          case 4:  if (!(hitsPlayer(SpawnTables.pointsG[routeIndex][0] * 20 + 10, SpawnTables. pointsG[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsG[routeIndex][0] * 20 + 10, SpawnTables. pointsG[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsG[routeIndex][0] * 20 + 10, SpawnTables. pointsG[routeIndex][1] * 20 + 10); 
                     visible = true;
                     // Resets the explosion sprite to animation 0 without making it visible.
                     explosion.setAnimation(0);
                     // Each successful spawn counts toward spawnLimit. health is reset to a full
                     // bar and the bar is hidden.
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }
                   break;
          case 5: if (!(hitsPlayer(SpawnTables.pointsH[routeIndex][0] * 20 + 10, SpawnTables. pointsH[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsH[routeIndex][0] * 20 + 10, SpawnTables. pointsH[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsH[routeIndex][0] * 20 + 10, SpawnTables. pointsH[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                    }   
                   break;
          case 6: if (!(hitsPlayer(SpawnTables.pointsI[routeIndex][0] * 20 + 10, SpawnTables. pointsI[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsI[routeIndex][0] * 20 + 10, SpawnTables. pointsI[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsI[routeIndex][0] * 20 + 10, SpawnTables. pointsI[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }  
                   break;
          case 7: if (!(hitsPlayer(SpawnTables.pointsJ[routeIndex][0] * 20 + 10, SpawnTables. pointsJ[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsJ[routeIndex][0] * 20 + 10, SpawnTables. pointsJ[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsJ[routeIndex][0] * 20 + 10, SpawnTables. pointsJ[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }   
                   break;
          case 8: if (!(hitsPlayer(SpawnTables.pointsK[routeIndex][0] * 20 + 10, SpawnTables. pointsK[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsK[routeIndex][0] * 20 + 10, SpawnTables. pointsK[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsK[routeIndex][0] * 20 + 10, SpawnTables. pointsK[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }   
                   break;
          case 9: if (!(hitsPlayer(SpawnTables.pointsL[routeIndex][0] * 20 + 10, SpawnTables. pointsL[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsL[routeIndex][0] * 20 + 10, SpawnTables. pointsL[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsL[routeIndex][0] * 20 + 10, SpawnTables. pointsL[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }  
                   break;
          case 10: if (!(hitsPlayer(SpawnTables.pointsM[routeIndex][0] * 20 + 10, SpawnTables. pointsM[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsM[routeIndex][0] * 20 + 10, SpawnTables. pointsM[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsM[routeIndex][0] * 20 + 10, SpawnTables. pointsM[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }    
                   break;
          case 11: if (!(hitsPlayer(SpawnTables.pointsN[routeIndex][0] * 20 + 10, SpawnTables. pointsN[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsN[routeIndex][0] * 20 + 10, SpawnTables. pointsN[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsN[routeIndex][0] * 20 + 10, SpawnTables. pointsN[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }   
                   break;
          case 12: if (!(hitsPlayer(SpawnTables.pointsO[routeIndex][0] * 20 + 10, SpawnTables. pointsO[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsO[routeIndex][0] * 20 + 10, SpawnTables. pointsO[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsO[routeIndex][0] * 20 + 10, SpawnTables. pointsO[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }    
                   break;
          case 13: if (!(hitsPlayer(SpawnTables.pointsP[routeIndex][0] * 20 + 10, SpawnTables. pointsP[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsP[routeIndex][0] * 20 + 10, SpawnTables. pointsP[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsP[routeIndex][0] * 20 + 10, SpawnTables. pointsP[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }   
                   break;
          case 14: if (!(hitsPlayer(SpawnTables.pointsQ[routeIndex][0] * 20 + 10, SpawnTables. pointsQ[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsQ[routeIndex][0] * 20 + 10, SpawnTables. pointsQ[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsQ[routeIndex][0] * 20 + 10, SpawnTables. pointsQ[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }   
                   break;
          case 15: if (!(hitsPlayer(SpawnTables.pointsR[routeIndex][0] * 20 + 10, SpawnTables. pointsR[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsR[routeIndex][0] * 20 + 10, SpawnTables. pointsR[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsR[routeIndex][0] * 20 + 10, SpawnTables. pointsR[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }   
                   break;
          case 16: if (!(hitsPlayer(SpawnTables.pointsS[routeIndex][0] * 20 + 10, SpawnTables. pointsS[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsS[routeIndex][0] * 20 + 10, SpawnTables. pointsS[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsS[routeIndex][0] * 20 + 10, SpawnTables. pointsS[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   } 
                   break;
          case 17: if (!(hitsPlayer(SpawnTables.pointsT[routeIndex][0] * 20 + 10, SpawnTables. pointsT[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsT[routeIndex][0] * 20 + 10, SpawnTables. pointsT[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsT[routeIndex][0] * 20 + 10, SpawnTables. pointsT[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }  
                   break;
          case 18: if (!(hitsPlayer(SpawnTables.pointsU[routeIndex][0] * 20 + 10, SpawnTables. pointsU[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsU[routeIndex][0] * 20 + 10, SpawnTables. pointsU[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsU[routeIndex][0] * 20 + 10, SpawnTables. pointsU[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }  
                   break;
          case 19: if (!(hitsPlayer(SpawnTables.pointsV[routeIndex][0] * 20 + 10, SpawnTables. pointsV[routeIndex][1] * 20 + 10)) && !(hitsEnemy(SpawnTables.pointsV[routeIndex][0] * 20 + 10, SpawnTables. pointsV[routeIndex][1] * 20 + 10))) {
                     setPosition(SpawnTables.pointsV[routeIndex][0] * 20 + 10, SpawnTables. pointsV[routeIndex][1] * 20 + 10); 
                     visible = true;
                     explosion.setAnimation(0);
                     spawnCount++;
                     health = 2;
                     showHealth = false;
                   }  
                   break;
        }
      }
    }
    // Movement happens only in the four move modes and only while visible and active. Up and down
    // pass speed as dy; left and right pass it as dx.
    switch(mode) {
      case 10: if (visible && active) {
               patrol(0, speed);
               }
               break;
      case 20: if (visible && active) {
                 patrol(0, speed);
               }
               break;    
      case 30: if (visible && active) {
                 patrol(speed, 0);
               }
               break;
      case 40: if (visible && active) {
                 patrol(speed, 0);
               }
               break;
    // The enemy stays in firing mode until isLastFrame() reports true. It then resumes moving in
    // the direction it fired: 1 up, 2 down, 3 left, 4 right.
    case 50:
      switch (direction) {
        case 1: if (isLastFrame()) {
                  setMode(10);
                }
                break;
        case 2: if (isLastFrame()) {
                  setMode(20);
                }
                break;
        case 3: if (isLastFrame()) {
                  setMode(30);
                }
                break;
        case 4: if (isLastFrame()) {
                  setMode(40);
                }
                break;
        
      }
      break; 
    }
    // The firing period is (routeIndex + 1) * 10 ticks, so routeIndex 3 fires every 40th tick. A
    // routeIndex above 9 never fires from here, only on contact in patrol(). fire() also needs a
    // free slot and a movement mode.
    switch (routeIndex) {
      case 0: if (GameCanvas.tick % 10 == 0 && visible && active) {
                fire();
              }
              break;
      case 1: if (GameCanvas.tick % 20 == 0 && visible && active) {
                fire();
              }
              break; 
      case 2: if (GameCanvas.tick % 30 == 0 && visible && active) {
                fire();
              }
              break;
      case 3: if (GameCanvas.tick % 40 == 0 && visible && active) {
                fire();
              }
              break;
      case 4: if (GameCanvas.tick % 50 == 0 && visible && active) {
                fire();
              }
              break;
      case 5: if (GameCanvas.tick % 60 == 0 && visible && active) {
                fire();
              }
              break;
      case 6: if (GameCanvas.tick % 70 == 0 && visible && active) {
                fire();
              }
              break;
      case 7: if (GameCanvas.tick % 80 == 0 && visible && active) {
                fire();
              }
              break;
      case 8: if (GameCanvas.tick % 90 == 0 && visible && active) {
                fire();
              }
              break;
      case 9: if (GameCanvas.tick % 100 == 0 && visible && active) {
                fire();
              }
              break; 
    }
  }
  
  
 
}
