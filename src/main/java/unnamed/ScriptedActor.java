/*
 * Runs the per-frame behaviour of scripted level objects and traces straight-line rays for them.
 * updatePhysics switches on GameData2.classIds[typeId] to pick a behaviour: camera zones, moving
 * and collapsing platforms, launch pads, ray emitters, rope, ladder and hook zones, player-linking
 * objects, a remote-control mover, pickups and a bouncing object. Each branch first sees the
 * 0x40080000 flag, which reset() sets. It loads its parameters from readStat into timers or stats,
 * clears the flag, and on later frames runs its state machine. The emitter branch calls
 * moveToward, which builds a ray and passes it to scanAlong; scanAlong leaves its stop point in
 * endX/endY for moveToward to draw. linkerBusy, aimYaw and aimPitch are static, so every instance
 * shares them.
 */
package unnamed;

import game.CGame;
import game.GameUtils;

import javax.microedition.lcdui.Graphics;

public final class ScriptedActor extends Actor {
    /**
     * Rows 0, 3 and 4 are the only ones read (by the destructible branch), giving the values 0, 2
     * and 4 used as animation frame numbers and compared with animId.
     */
    private static final byte[][] stepTable = {{0}, {1}, {1}, {2}, {4}, {3}};
    private byte[][] animTable;
    private static boolean
            inited = false;
    /**
     * A negative value means the counter has not started yet; tickCounter treats it as zero on
     * first use.
     */
    private int frameCounter;
    /**
     * endX/endY hold, in the same 8.8 fixed-point units as the positions, the point where the last
     * scanAlong call stopped; moveToward reads them to draw the trail.
     */
    private int endX;
    private int endY;
    /**
     * True while the player is held by a type 29 object; because it is static, it is shared across
     * all such objects at once.
     */
    private static boolean linkerBusy;
    /**
     * aimYaw and aimPitch build up extra speed for the type 33 controller, in steps of 256 and
     * clamped to ±2304. Each returns to zero on any frame its axis is not held.
     */
    private static int aimYaw;
    private static int aimPitch;


    /**
     * frameCounter starts at -1 so tickCounter's first call counts from zero.
     */
    public ScriptedActor() {
        frameCounter = -1;
        animTable = new byte[][]{new byte[0]};
    }


    @Override
    public final int scanAlong(int x0, int y0, int x1, int y1, boolean scanActors) {
        int dx = 0;
        int dy = 0;
        var prevTileX = -1;
        var prevTileY = -1;
        // The longer axis is halved and converted to pixels, giving one sample per two pixels. For
        // example, a 100-pixel run (25600 units) gives 12800 >> 8 = 50 steps of 512 units each.
        // Under two pixels gives zero steps, so the loop is skipped and -2 is returned with
        // endX/endY at the start point.
        var steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) / 2 >> 8;
        var viewTop = Camera.viewY;
        if (steps > 0) {
            // Integer division truncates, so the last sample can fall short of (x1, y1) by up to
            // steps - 1 units per axis.
            dx = (x1 - x0) / steps;
            dy = (y1 - y0) / steps;
        }
        int i = 0;
        // The result codes are -2 when the whole path is clear, -1 when a solid tile or the view
        // edge stops it, and otherwise the actorId of the actor that was hit.
        var result = -2;
        while (i < steps) {
            // The pixel position divided by 16 gives the tile column and row.
            int tx = (x0 >> 8) / 16;
            int ty = (y0 >> 8) / 16;
            // Tile and view tests run only when the sample enters a different tile from the last
            // one checked, so a tile is not re-read while the ray stays inside it.
            if (tx != prevTileX || ty != prevTileY) {
                // Tile values of 10 or more block the ray. The view edges use <= and >=, so a
                // sample lying exactly on the camera border also stops it.
                if (CGame.level.map.tileAt(tx, ty) >= 10 || x0 >> 8 <= Camera.viewX
                        || x0 >> 8 >= Camera.viewX + GameData.screenWidth || y0 >> 8 <= viewTop
                        || y0 >> 8 >= Camera.viewY + GameData.screenHeight) {
                    result = -1;
                    break;
                }
                prevTileX = tx;
                prevTileY = ty;
            }
            if (scanActors) {
                // Walks the active-actor linked list from CGame.firstActive through nextActor
                // until a negative index.
                for (var s = CGame.firstActive; s >= 0; s = CGame.nextActor[s]) {
                    var a = CGame.actors[s];
                    // animator.bounds holds pixel offsets (left, top, right, bottom) from the
                    // actor's position, shifted into 8.8 here. The bottom edge gets one extra
                    // pixel, and the scanning actor itself is skipped.
                    if (a != this && x0 >= a.posX + (a.animator.bounds[0] << 8) && x0 <= a.posX + (a.animator.bounds[2] << 8)
                            && y0 >= a.posY + (a.animator.bounds[1] << 8) && y0 <= a.posY + (a.animator.bounds[3] + 1 << 8)) {
                        // The hit point is stored before returning so moveToward can draw the
                        // trail up to the struck actor.
                        endX = x0;
                        endY = y0;
                        return a.actorId;
                    }
                }
            }
            // Each iteration advances by the truncated per-step delta computed above.
            x0 += dx;
            y0 += dy;
            ++i;
        }
        // Reached after a blocking break or after all steps, so endX/endY hold either the blocked
        // sample or the final advanced point.
        endX = x0;
        endY = y0;
        return result;
    }




    @Override
    public final Actor moveToward(int dx, int dy, boolean abortOnHit, int trailColor) {
        Actor target = null;
        // approximate magnitude & normalize
        if (dx != 0 || dy != 0) {
            getBounds(1, Actor.tmpRectA);
            // (left + right) << 7 equals the midpoint of the edges converted to 8.8, since halving
            // and shifting by 8 combine into a shift by 7; the next line does the same for top and
            // bottom.
            int x0 = Actor.tmpRectA[0] + Actor.tmpRectA[2] << 7;
            int y0 = Actor.tmpRectA[1] + Actor.tmpRectA[3] << 7;
            // approxDistance gives the divisor that scales the direction to unit length in 8.8
            // before the extra shift by 9.
            int dist = GameUtils.approxDistance(dx, dy);
            // When dist matches the vector's length, the unit component of 256 shifted by 9
            // becomes 131072 units, so the ray reaches about 512 pixels whatever the magnitude of
            // (dx, dy).
            int dispX = (dx << 8) / dist << 9;
            int dispY = (dy << 8) / dist << 9;
            // trace path
            var found = scanAlong(x0, y0, x0 + dispX, y0 + dispY, true);
            // A trail is drawn only when the ray was stopped (a tile, the view edge or an actor)
            // and trailColor is not negative; passing -1 fires the ray without drawing.
            if (found != -2 && trailColor >= 0) {
                LineTrace.record(trailColor, x0 >> 8, y0 >> 8, endX >> 8, endY >> 8);
                // The second line is offset by one fixed-point unit on the axis across the ray: x
                // for a vertical ray, y for a horizontal one, both for a diagonal. This moves the
                // drawn copy by a pixel when the start lies exactly on a pixel boundary.
                if (dispX == 0) {
                    x0--;
                    LineTrace.record(trailColor, x0 >> 8, y0 >> 8, endX - 1 >> 8, endY >> 8);
                } else if (dispY == 0) {
                    y0--;
                    LineTrace.record(trailColor, x0 >> 8, y0 >> 8, endX >> 8, endY - 1 >> 8);
                } else {
                    x0--;
                    y0--;
                    LineTrace.record(trailColor, x0 >> 8, y0 >> 8, endX - 1 >> 8, endY - 1 >> 8);
                }
            }
            // A found value is a scene id, not a slot, so it is mapped through actorSlots before
            // the actors array is indexed.
            target = found >= 0 ? CGame.actors[CGame.actorSlots[found]] : null;
        }
        // Null when both components are zero, when the path was clear, or when a tile or the view
        // edge stopped the ray.
        return target;
    }


    @Override
    public final void reset() {
        if (this.hasAbility(8)) {
            resetState();
            attributes |= 0x1000001;
        }
        super.reset();
        // This flag is what each updatePhysics branch tests to run its one-time parameter load on
        // the next update.
        addFlags(0x40080000);
    }


    @Override
    public final void paint(Graphics g) {
        int sx;
        int sy;
        var type = GameData2.classIds[typeId];
        if (type == 32) {
            if (animator == null) {
                return;
            }
            // While the player is in state 26 on this object, the chain follows the player's swing
            // angle. The angled link count is hookLength divided by link length, and timers[3] is
            // set at init from bounds height, which is assumed to be nonzero.
            if (((Actor) CGame.player).stateNo == 26 && CGame.player.hookActorId == actorId) {
                timers[0] = CGame.player.swingAngle;
                timers[2] = CGame.player.hookLength / timers[3];
            } else if (!CGame.player.firstSwing && ((Actor) CGame.player).stateNo != 26) {
                if (CGame.player.hookActorId == actorId) {
                    CGame.player.updateSwingPhysics();
                    timers[0] = CGame.player.swingAngle;
                }
            } else {
                // Otherwise the angle returns to 64, the same value the type 32 setup writes.
                timers[0] = 64;
            }
            g.setColor(0xFF00);
            sx = this.posX;
            sy = this.posY;
            // The loop runs timers[1] + 1 times. For example, with timers[1] = 4, timers[2] = 2
            // and timers[3] = 8, link 0 sits at the object, links 1 and 2 step along the angle,
            // and links 3 and 4 each drop 8 pixels.
            for (var step = 0; step <= timers[1]; step++) {
                if (step != 0) {
                    if (step <= timers[2]) {
                        sx += GameUtils.cosScaled(timers[3] << 8, timers[0]);
                        sy += GameUtils.sinScaled(timers[3] << 8, timers[0]);
                    } else {
                        sy += timers[3] << 8;
                    }
                }
                // Positions are kept in 8.8, so they are shifted back to pixels for the animator.
                animator.setPosition(sx >> 8, sy >> 8);
                animator.draw(g, null);
            }
        } else {
            super.paint(g);
        }
    }

    @Override
    public final boolean tickCounter(int period) {
        boolean ready = false;
        if (frameCounter < 0) {
            frameCounter = 0;
        }
        frameCounter++;
        if (frameCounter >= period) {
            frameCounter = 0;
            ready = true;
        }
        return ready;
    }


    @Override
    public final boolean updatePhysics() {
        boolean active = true;
        if (super.updatePhysics()) {
            int d;
            switch (GameData2.classIds[typeId]) {
                default:
                    break;
                // Camera zone. timers[5] non-zero makes it a guarded zone that despawns once its
                // guards are gone. timers[4] non-zero locks the camera limits to the zone.
                // Otherwise, while the player overlaps it, the zone sets scroll-lock bits or a
                // focus point.
                case 3:
                    if (hasFlags(0x40080000)) {
                        timers[0] = readStat(16399);
                        timers[1] = readStat(16400);
                        timers[2] = readStat(16401);
                        timers[3] = readStat(16402);
                        timers[4] = readStat(16403);
                        timers[5] = readStat(16404);
                        timers[6] = readStat(16405);
                        timers[7] = readStat(16406);
                        timers[8] = readStat(16407);
                        timers[9] = readStat(16408);
                        clearFlags(0x40080000);
                    }
                    // Up to four guard actor ids sit in timers[6..9], with negative values marking
                    // empty slots. Missing guards or guards with stats[1] at or below zero count
                    // as dead.
                    if (timers[5] != 0) {
                        boolean allDead = true;
                        for (var k = 0; k < 4; k++) {
                            if (timers[k + 6] >= 0) {
                                var guard = Actor.getActor(timers[k + 6], false);
                                if (guard != null && guard.stats[1] > 0) {
                                    allDead = false;
                                    break;
                                }
                            }
                        }
                        if (allDead) {
                            Camera.bounded = false;
                            despawn(false);
                            Actor.scrollLock = 0;
                            timers[0] = 0;
                            timers[1] = 0;
                            // Breaking here skips the scroll-lock update below, so a despawned
                            // zone leaves scrollLock at zero.
                            break;
                        }
                    }
                    if (timers[4] != 0) {
                        // The limits are copied and widened by one screen width on each side only
                        // on the frame the zone first becomes bounded. Later overlapping frames
                        // keep the existing limits.
                        if (GameUtils.rectsOverlap(Camera.viewRect, Actor.copyFrameRect(actorId, Actor.tmpRectA))) {
                            if (!Camera.bounded) {
                                System.arraycopy(Actor.tmpRectA, 0, Camera.limits, 0, 4);
                                Camera.limits[0] -= GameData.screenWidth;
                                Camera.limits[2] += GameData.screenWidth;
                            }
                            Camera.bounded = true;
                            break;
                        }
                    } else {
                        Actor.copyFrameRect(actorId, Actor.tmpRectA);
                        CGame.player.getBounds(1, Actor.tmpRectB);
                        if (!GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB)) {
                            // Leaving the zone clears the scroll lock only for zones that follow
                            // an axis and have no guards; zones using the low-nibble lock leave
                            // scrollLock as it was.
                            if (timers[5] == 0 && (timers[0] != 0 || timers[1] != 0)) {
                                Actor.scrollLock = 0;
                            }
                            break;
                        }
                        // With neither axis set, the low nibbles of timers[2] and timers[3] are
                        // packed into bits 8-11 and 0-3. Otherwise the bit for both axes, X only
                        // or Y only is set and the focus point is taken from this object's pixel
                        // position.
                        if (timers[0] == 0 && timers[1] == 0) {
                            Actor.scrollLock |= (timers[2] & 0xf) << 8 | timers[3] & 0xf;
                        } else if (timers[0] != 0 && timers[1] != 0) {
                            Actor.camFocusX = posX >> 8;
                            Actor.camFocusY = posY >> 8;
                            Actor.scrollLock |= 0x8000000;
                        } else if (timers[0] != 0) {
                            Actor.scrollLock |= 0x2000000;
                            Actor.camFocusX = posX >> 8;
                        } else if (timers[1] != 0) {
                            Actor.scrollLock |= 0x4000000;
                            Actor.camFocusY = posY >> 8;
                        }
                    }
                    // The current animation id is ORed into the top byte of the lock.
                    Actor.scrollLock |= animId << 24;
                    break;
                // Moving platform that travels back and forth along one axis. timers[3] picks the
                // axis and starting direction (0 and 1 vertical, 2 and 3 horizontal), timers[2] is
                // the travel range in pixels and timers[1] the speed.
                case 21:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                        timers[0] = readStat(16399);
                        timers[1] = readStat(16400);
                        timers[2] = readStat(16401);
                        timers[3] = readStat(16402);
                        timers[4] = readStat(16403);
                        // timers[5] ends up as the larger bound and timers[6] as the smaller, with
                        // timers[7] as the current direction. For example, spawn Y 100 with range
                        // 40 and timers[3] = 0 gives bounds 60..100 and starts moving up. A
                        // timers[3] outside 0-3 sets none of these.
                        if (timers[3] == 0) {
                            timers[7] = -1;
                            timers[5] = spawnY >> 8;
                            timers[6] = (spawnY >> 8) + timers[2] * timers[7];
                        } else if (timers[3] == 1) {
                            timers[7] = 1;
                            timers[6] = spawnY >> 8;
                            timers[5] = (spawnY >> 8) + timers[2] * timers[7];
                        } else if (timers[3] == 2) {
                            timers[7] = -1;
                            timers[5] = spawnX >> 8;
                            timers[6] = (spawnX >> 8) + timers[2] * timers[7];
                        } else if (timers[3] == 3) {
                            timers[7] = 1;
                            timers[6] = spawnX >> 8;
                            timers[5] = (spawnX >> 8) + timers[2] * timers[7];
                        }
                        setAnim((byte) 0);
                    } else {
                        // frameTime advances by getLayer() each update, and the timed start below
                        // compares it with timers[4] * getLayer(), so timers[4] acts as an update
                        // count while the layer value stays the same.
                        CGame.player.canStandOn(this);
                        frameTime += getLayer();
                        switch (this.stateNo) {
                            case 0:
                                // timers[0] = 1 starts moving after the delay; timers[0] = 0
                                // starts once the player stands on it or it is away from its spawn
                                // point, so a platform that stopped at its far end sets off again.
                                if (timers[0] == 1) {
                                    if (frameTime > this.timers[4] * getLayer()) {
                                        setAnim((byte) 1);
                                        if (timers[3] != 1 && timers[3] != 0) {
                                            // Speed is taken as a magnitude and signed by the
                                            // direction; for example, timers[1] = 2 with direction
                                            // -1 gives -512, or -2 pixels per update.
                                            velX = Math.abs(this.timers[1]) * timers[7] << 8;
                                        } else {
                                            velY = Math.abs(this.timers[1]) * timers[7] << 8;
                                        }
                                    }
                                } else if (timers[0] == 0
                                        && (CGame.player.attached == this || spawnY != posY || spawnX != posX)) {
                                    setAnim((byte) 1);
                                    if (timers[3] != 1 && timers[3] != 0) {
                                        velX = Math.abs(this.timers[1]) * timers[7] << 8;
                                    } else {
                                        velY = Math.abs(this.timers[1]) * timers[7] << 8;
                                    }
                                }
                                break;
                            case 1:
                                // After moving, the position is clamped to the bound it reached
                                // and the direction flips, so the next start goes back the other
                                // way.
                                applyVelocity();
                                if (timers[7] == 1) {
                                    if (timers[3] != 1 && timers[3] != 0) {
                                        if (posX >= timers[5] << 8) {
                                            posX = timers[5] << 8;
                                            timers[7] = -timers[7];
                                            setAnim((byte) 0);
                                        }
                                    } else if (posY >= timers[5] << 8) {
                                        posY = timers[5] << 8;
                                        timers[7] = -timers[7];
                                        setAnim((byte) 0);
                                    }
                                } else if (timers[3] != 1 && timers[3] != 0) {
                                    if (posX <= timers[6] << 8) {
                                        posX = timers[6] << 8;
                                        timers[7] = -timers[7];
                                        setAnim((byte) 0);
                                    }
                                } else if (posY <= timers[6] << 8) {
                                    posY = timers[6] << 8;
                                    timers[7] = -timers[7];
                                    setAnim((byte) 0);
                                }
                                break;
                            default:
                                break;
                        }
                        // A carried player is snapped to the platform's top edge. Horizontal
                        // platforms pass their velocity to the player as extraVelX, and that extra
                        // velocity is zeroed while the platform waits.
                        if (CGame.player.attached != null && CGame.player.attached == this) {
                            CGame.player.posY = posY + (animator.bounds[1] << 8);
                            if (timers[3] == 2 || timers[3] == 3) {
                                CGame.player.extraVelX = velX;
                            }
                            if (stateNo == 0) {
                                CGame.player.extraVelX = 0;
                            }
                        }
                    }
                    break;
                // Collapsing block. Setup stamps its kind-1 bounds into the map as tile value 10,
                // which makes the area block rays in scanAlong. After the player stays in range
                // long enough it shakes, then the area is cleared with -1 and the block falls
                // through moveAndCollide.
                case 22:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                        timers[0] = readStat(16400);
                        timers[1] = readStat(16401);
                        timers[2] = 20;
                        getBounds(1, Actor.tmpRectB);
                        CGame.level.map.markArea(Actor.tmpRectB, 10, true);
                        setAnim((byte) 0);
                    } else {
                        var host = CGame.player;
                        switch (stateNo) {
                            case 0:
                                // frameTime only advances while the player is in range, so leaving
                                // pauses the countdown to timers[0] * getLayer().
                                if (isInRangeOf(host)) {
                                    frameTime += getLayer();
                                    if (frameTime > timers[0] * getLayer()) {
                                        setAnim((byte) 1);
                                        setAnimFrame(1);
                                    }
                                }
                                break;
                            case 1:
                                if (animator.hasFlag(4)) {
                                    if (isInRangeOf(host)) {
                                        frameTime += getLayer();
                                        if (frameTime > timers[0] * getLayer()) {
                                            setAnim((byte) 2);
                                            setAnimFrame(1);
                                            animator.setFlag(8);
                                        }
                                    } else {
                                        // In state 1, leaving range after the animation flag is
                                        // set resets the countdown completely.
                                        frameTime = 0;
                                    }
                                }
                                break;
                            case 2:
                                frameTime += getLayer();
                                // The clear-and-fall step waits 10 layer units after entering
                                // state 2.
                                if (frameTime > getLayer() * 10) {
                                    getBounds(1, Actor.tmpRectB);
                                    CGame.level.map.markArea(Actor.tmpRectB, -1, false);
                                    setAnim((byte) 3);
                                    setAnimFrame(2);
                                }
                                break;
                            case 3:
                                frameTime += getLayer();
                                moveAndCollide();
                                if (animator.hasFlag(4)) {
                                    animator.setFlag(8);
                                }
                                break;
                        }
                    }
                    break;
                // Launch pad. When the player is both in range and attached to it, the player is
                // put into action 6 with an upward velocity of -7936, which is 31 pixels per
                // update in 8.8. The pad resets once the player's animation sets flag 4.
                case 23:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                    } else {
                        var host = CGame.player;
                        CGame.player.canStandOn(this);
                        switch (stateNo) {
                            default:
                                break;
                            case 0:
                                if (animId == 1 && animator.hasFlag(4)) {
                                    setAnim((byte) 1);
                                }
                                if (isInRangeOf(host) && host.attached == this) {
                                    setAnimFrame(1);
                                    host.setAction(6, -1, true);
                                    host.animator.setFlag(8);
                                    host.velY = -7936;
                                }
                                break;
                            case 1:
                                if (host.animator.hasFlag(4)) {
                                    setAnim((byte) 0);
                                    setAnimFrame(0);
                                }
                                break;
                        }
                    }
                    break;
                // Ray emitter with modes in timers[0]: 0 and 1 sweep back and forth, 2 spins
                // evenly spaced rays, and 3 and 4 fire a timed straight beam. It fires through
                // moveToward, so its rays stop at solid tiles, the view edge and actors.
                case 24:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                        timers[0] = readStat(16399);
                        timers[1] = readStat(16400);
                        timers[2] = readStat(16401);
                        timers[5] = readStat(16402);
                        timers[7] = readStat(16403);
                        timers[6] = readStat(16404);
                        timers[8] = readStat(16405);
                        timers[9] = readStat(16406);
                        setAnimFrame(1);
                    }
                    if (animId == 0) {
                        setAnimFrame(1);
                    }
                    // timers[4] sweeps between -timers[1] and timers[1] and is used as the ray's x
                    // component, with timers[7] as y. At either end the emitter waits timers[2]
                    // ticks without firing. It then sets timers[3] from the sign of the end it
                    // reached (1 at the positive end means count down) and steps off the end. With
                    // timers[1] = 5 starting at 0, it rises to 5, pauses, falls to -5, pauses and
                    // rises again.
                    if (timers[0] == 0 || timers[0] == 1) {
                        if (timers[4] == -timers[1] || timers[4] == timers[1]) {
                            if (!tickCounter(timers[2])) {
                                if (animId != 2) {
                                    setAnimFrame(2);
                                }
                                break;
                            } else {
                                if (animId != 3) {
                                    setAnimFrame(3);
                                }
                                timers[3] = (short) (timers[4] > 0 ? 1 : 0);
                            }
                        } else {
                            moveToward(timers[4], timers[7], true, 0xFF00);
                        }
                        if (timers[3] == 1) {
                            timers[4]--;
                        } else {
                            timers[4]++;
                        }
                    } else if (timers[0] == 2) {
                        // timers[5] rays are spread 360 / timers[5] degrees apart, and the whole
                        // fan turns by timers[6] per update; for example, 3 rays sit at a, a + 120
                        // and a + 240. The two checks keep timers[4] in 0..359, since a value of 0
                        // goes to 360 and back to 0.
                        if (timers[5] > 0) {
                            int step = 360 / timers[5];
                            for (var k = 0; k < timers[5]; k++) {
                                // The two parabolicSine calls supply the x part and the negated y
                                // part of each ray's direction.
                                moveToward(GameUtils.parabolicSine(1, timers[4] + k * step), -GameUtils.parabolicSine(0, timers[4] + k * step), true, 0xFF658D);
                            }
                            timers[4] += timers[6];
                            if (timers[4] <= 0) {
                                timers[4] += 360;
                            }
                            if (timers[4] >= 360) {
                                timers[4] -= 360;
                            }
                        }
                    } else if (timers[0] == 3 || timers[0] == 4) {
                        frameTime++;
                        // Modes 3 and 4 cycle through animations 1, 2 and 3, and the beam fires
                        // only while animId is 3 or the cycle is disabled, because the earlier
                        // states break out first. Timing comes from timers[8] (off time) and
                        // timers[9] (on time).
                        if (timers[2] == 0) {
                            if (animId == 1) {
                                if (frameTime > timers[8]) {
                                    setAnimFrame(2);
                                }
                                break;
                            } else if (animId == 2) {
                                if (animator.hasFlag(4)) {
                                    frameTime = 0;
                                    setAnimFrame(3);
                                }
                                break;
                            } else if (animId == 3) {
                                if (frameTime > timers[9]) {
                                    frameTime = 0;
                                    setAnimFrame(1);
                                }
                            }
                        }
                        var dx = 0;
                        int dy = 0;
                        if (timers[0] == 3) {
                            // The facing flag negates dx below, so mode 3 fires the way it faces.
                            dx = 256;
                        } else if (timers[0] == 4) {
                            // Mode 4 fires vertically, upward when the facing flag is set. dx
                            // stays 0 in this mode, so the negation below leaves it unchanged.
                            dy = hasFlags(0x80000001) ? -256 : 256;
                        }
                        if (hasFlags(0x80000001)) {
                            dx = -dx;
                        }
                        // The trail colour alternates each update between red and -1, which makes
                        // the drawn beam flicker because moveToward draws nothing for a negative
                        // colour.
                        if (moveToward(dx, dy, true, (frameTime & 1) != 0 ? 0xFF0000 : -1) != null) {
                        }
                    }
                    break;
                // Rope zone, active only while the player is not already on a rope. Overlap
                // attaches the player and hands over the rope height and the horizontal limits of
                // the frame rectangle in 8.8.
                case 25:
                    if (!CGame.player.onRope) {
                        if (hasFlags(0x40080000)) {
                            clearFlags(0x40080000);
                        }
                        var host = CGame.player;
                        Actor.copyFrameRect(actorId, Actor.tmpRectA);
                        host.getBounds(1, Actor.tmpRectB);
                        if (GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB)) {
                            host.onRope = true;
                            host.ropeY = posY;
                            host.minX = Actor.tmpRectA[0] << 8;
                            host.maxX = Actor.tmpRectA[2] << 8;
                        } else {
                            host.onRope = false;
                        }
                    }
                    break;
                // Destructible object with health. stats[1] and stats[2] start at the same value.
                // timers[2..4] describe an actor to spawn once it is destroyed, and timers[0] and
                // timers[1] enable despawning after the death animation and hurting the player.
                case 26:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                        stats[2] = stats[1] = readStat(16399);
                        stats[5] = readStat(16401);
                        timers[2] = readStat(16403);
                        timers[3] = readStat(16404);
                        timers[4] = readStat(16405);
                        if (readStat(16400) == 1) {
                            timers[0] = 1;
                        }
                        if (readStat(16400) == 1) {
                            timers[1] = 1;
                        }
                        if (hasAbility(8)) {
                            moveDown();
                        }
                        setAnim((byte) 0);
                    } else {
                        // The 0x40100000 flag marks a hit to react to. A living object plays its
                        // hit animation unless it already shows frame 2, a dead one switches to
                        // the death animation, and the flag is cleared so each hit is handled
                        // once.
                        if (hasFlags(0x40100000)) {
                            if (animId != stepTable[3][0] && stats[1] > 0) {
                                setAnim((byte) 3);
                                setAnimFrame(stepTable[3][0]);
                            } else if (stats[1] <= 0) {
                                setAnim((byte) 4);
                                setAnimFrame(stepTable[4][0]);
                            }
                            clearFlags(0x40100000);
                        }
                        switch (stateNo) {
                            default:
                                break;
                            case 3:
                                if (animator.hasFlag(4)) {
                                    setAnim((byte) 0);
                                    setAnimFrame(stepTable[0][0]);
                                }
                                break;
                            case 4:
                                if (Rumble.remaining() <= 0) {
                                    Rumble.start(3, 500);
                                }
                                // A projectile is spawned from the secondary bounds only when that
                                // rectangle is not a single point, placed at its right/bottom
                                // corner offset from the object's pixel position.
                                if (animId == stepTable[4][0] && !animator.hasFlag(4)) {
                                    var type = getEffectId();
                                    getSecondaryBounds(2, Actor.tmpRectA);
                                    if (Actor.tmpRectA[0] != Actor.tmpRectA[2] || Actor.tmpRectA[1] != Actor.tmpRectA[3]) {
                                        CGame.bullets.spawn(FlyerData.quads[type], (posX >> 8) + Actor.tmpRectA[2], (posY >> 8) + Actor.tmpRectA[3], hasFlags(0x80000001), (short) 2);
                                    }
                                }
                                if (timers[0] == 1) {
                                    if (animator.hasFlag(4)) {
                                        despawn(false);
                                        // Returning here skips moveAndCollide for the despawned
                                        // object.
                                        return active;
                                    }
                                } else {
                                    animator.setFlag(8);
                                }
                                tryLink();
                                if (timers[1] == 1) {
                                    hitPlayer();
                                }
                                if (timers[2] > 0) {
                                    d = timers[2];
                                    int delay = timers[4];
                                    int side = timers[3];
                                    // The spawned actor appears 5 pixels (1280 units) above this
                                    // one and receives the side and delay values. Setting
                                    // timers[2] to -1 afterwards makes the spawn happen once.
                                    Actor created = Actor.spawnActor(d, posX, posY - 1280, false);
                                    if (created != null) {
                                        created.timers[1] = side;
                                        created.timers[0] = delay;
                                        created.setAnim((byte) 1);
                                    }
                                    timers[2] = -1;
                                }
                                break;
                        }
                    }
                    moveAndCollide();
                    break;
                // Object that holds the player and moves a linked actor (id in timers[0]). In
                // state 0 the linked actor is placed at the centre of the kind-2 bounds, at the
                // bottom or top edge depending on facing.
                case 29:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                        timers[0] = readStat(16399);
                        linkerBusy = false;
                        setAnim((byte) 0);
                    } else {
                        var player = CGame.player;
                        switch (stateNo) {
                            case 0:
                                if (animId == 0) {
                                    var linker = getLinkedActor(timers[0]);
                                    if (linker == null) {
                                        game.Debug.assertThat(false, "linkerActor is null");
                                        break;
                                    } else {
                                        getBounds(2, Actor.tmpRectA);
                                        linker.posX = Actor.tmpRectA[2] + Actor.tmpRectA[0] << 7;
                                        linker.posY = (facing() == -1 ? Actor.tmpRectA[3] : Actor.tmpRectA[1]) << 8;
                                        linkerBusy = false;
                                    }
                                }
                                setAnim((byte) 1);
                                break;
                            case 1:
                                // animator.counter counts updates in state 1 and gates the frame
                                // advance and the linked actor's motion below.
                                animator.counter++;
                                if (linkerBusy) {
                                    if (animator.hasFlag(4) && animId == 4) {
                                        linkerBusy = false;
                                        setAnimFrame(0);
                                        player.setAnim((byte) 6);
                                        player.setAnimFrame(LookupTable.indexTable[6][3]);
                                        player.animator.setFlag(8);
                                    }
                                } else {
                                    // When a free lift is joined, the player is centred on the
                                    // kind-1 bounds and put in animation 20, and linkerBusy is
                                    // set. Because the flag is static, no other type 29 object can
                                    // take the player until release.
                                    if (CGame.player.isLinkedTo(this)) {
                                        getBounds(1, Actor.tmpRectA);
                                        player.setX((Actor.tmpRectA[0] + Actor.tmpRectA[2]) / 2 << 8);
                                        animator.setFlag(8);
                                        setAnimFrame(0);
                                        player.setAnim((byte) 20);
                                        player.setAnimFrame(LookupTable.indexTable[20][0]);
                                        linkerBusy = true;
                                    }
                                }
                                if (linkerBusy) {
                                    // Frames advance on the animation flag, except animation 2,
                                    // which advances once counter exceeds 5. The player's frames
                                    // follow through indexTable[20][1] and [20][2].
                                    if (animator.hasFlag(4) && animId != 2 || (animId == 2 && animator.counter > 5)) {
                                        animator.setFlag(8);
                                        setAnimFrame(animId + 1);
                                        if (animId == 2) {
                                            player.setAnimFrame(LookupTable.indexTable[20][1]);
                                        } else if (animId == 3) {
                                            player.setAnimFrame(LookupTable.indexTable[20][2]);
                                        }
                                    }
                                    // While busy, the player is pinned just above this object's
                                    // top edge with zero velocity.
                                    player.posY = posY + (animator.bounds[1] - 1 << 8);
                                    player.velX = 0;
                                    player.velY = 0;
                                    var linker = getLinkedActor(timers[0]);
                                    if (linker == null) {
                                        game.Debug.assertThat(false, "linkerActor is null");
                                    } else {
                                        getBounds(2, Actor.tmpRectA);
                                        if (animId == 2 && animator.counter > 2) {
                                            // During animation 2 the linked actor moves (counter -
                                            // 7) * 10 pixels per update. For example, counter 3
                                            // moves it 40 pixels up, 7 leaves it still and 8 moves
                                            // it 10 down.
                                            linker.posY += (animator.counter - 7) * 10 << 8;
                                            linker.animator.setY(linker.posY >> 8);
                                        } else {
                                            linker.posY = (facing() == -1 ? Actor.tmpRectA[3] : Actor.tmpRectA[1]) << 8;
                                            linker.animator.setY(linker.posY >> 8);
                                        }
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Setup takes the player direction from the starting animation: 0 gives -1, 2
                // gives +1, and 4 or 6 give 0, which then follows this object's facing flag.
                case 30:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                        if (animId == 0) {
                            timers[0] = LookupTable.indexTable[21][1];
                            timers[1] = -1;
                        } else if (animId == 2) {
                            timers[0] = LookupTable.indexTable[21][1];
                            timers[1] = 1;
                        } else if (animId == 4 || animId == 6) {
                            timers[0] = LookupTable.indexTable[21][0];
                            timers[1] = 0;
                        }
                        setAnim((byte) 0);
                    } else {
                        var player = CGame.player;
                        switch (stateNo) {
                            default:
                                break;
                            case 0:
                                // A linked player is placed at this object's x, turned, and put in
                                // animation 21. The object plays its next animation and returns to
                                // the previous one once that finishes.
                                if (CGame.player.isLinkedTo(this)) {
                                    player.setX(posX);
                                    player.applyDir(timers[1]);
                                    if (timers[1] == 0 && hasFlags(0x80000001)) {
                                        player.applyDir(-1);
                                    }
                                    player.setAnim((byte) 21);
                                    player.animator.setFlag(8);
                                    player.setAnimFrame(LookupTable.indexTable[21][3]);
                                    setAnimFrame(animId + 1);
                                    setAnim((byte) 1);
                                }
                                break;
                            case 1:
                                if (animator.hasFlag(4)) {
                                    setAnimFrame(animId - 1);
                                    setAnim((byte) 0);
                                }
                                break;
                        }
                    }
                    break;
                // Ladder zone. Setup centres posX on the frame rectangle. An overlapping player
                // who cannot yet climb receives the top and bottom in pixels, the anchor x in 8.8
                // and the facing.
                case 31:
                    if (hasFlags(0x40080000)) {
                        Actor.copyFrameRect(actorId, Actor.tmpRectA);
                        posX = (Actor.tmpRectA[2] + Actor.tmpRectA[0]) / 2 << 8;
                        clearFlags(0x40080000);
                    }
                    var player = CGame.player;
                    player.getBounds(1, Actor.tmpRectA);
                    Actor.copyFrameRect(actorId, Actor.tmpRectB);
                    if (!player.canClimb && GameUtils.rectsOverlap(Actor.tmpRectA, Actor.tmpRectB)) {
                        player.canClimb = true;
                        player.ceilingY = Actor.tmpRectB[1];
                        player.floorY = Actor.tmpRectB[3];
                        player.anchorX = posX;
                        player.climbFacing = facing();
                    }
                    break;
                // Hook. Setup sets the link length in timers[3] from the kind-1 bounds height, the
                // link count in timers[1] from the frame height, and the angle 64. For example, an
                // 8-pixel link in a 40-pixel frame gives 5 links and a maximum hook length of 40.
                case 32:
                    if (hasFlags(0x40080000)) {
                        getBounds(1, Actor.tmpRectA);
                        timers[3] = Actor.tmpRectA[3] - Actor.tmpRectA[1];
                        Actor.copyFrameRect(actorId, Actor.tmpRectA);
                        d = Actor.tmpRectA[3] - Actor.tmpRectA[1];
                        timers[1] = d / timers[3];
                        timers[0] = 64;
                        clearFlags(0x40080000);
                    }
                    player = CGame.player;
                    if (player.stateNo != 26 && player.firstSwing) {
                        clearFlags(0x80000100);
                    } else {
                        addFlags(0x80000100);
                    }
                    // The hook is offered only to a player in state 6 who has not already grabbed
                    // one. A stat value of 1 makes the length adjustable.
                    if (!player.canGrabHook && isInRangeOf(player) && player.stateNo == 6) {
                        player.canGrabHook = true;
                        player.hookActorId = actorId;
                        player.hookAdjustable = readStat(16399) == 1;
                        player.maxHookLength = timers[1] * timers[3];
                        player.hookX = posX;
                        player.hookY = posY;
                        // Length is not recomputed during state 26, nor within 15 updates of
                        // leaving it. An adjustable hook rounds the gap from its top to the
                        // player's top down to whole links; for example, 29 pixels with 8-pixel
                        // links gives 3 links and a length of 24.
                        if (player.stateNo != 26 && (player.prevAnimId != 26 || ((Actor) player).frameTime >= 15)) {
                            if (readStat(16399) == 0) {
                                player.hookLength = player.maxHookLength;
                            } else {
                                player.getBounds(1, Actor.tmpRectA);
                                d = Actor.tmpRectA[1] - (posY >> 8);
                                timers[2] = d / timers[3];
                                player.hookLength = timers[2] * timers[3];
                            }
                        }
                    }
                    break;
                // Controller that moves Actor.current from directional input. The first active
                // actor with ability 1 and flags 0x80000008 whose kind-1 bounds contain this
                // object's pixel position becomes Actor.previous, or null if there is none.
                case 33:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                    } else {
                        Actor anchor = null;
                        for (var s = CGame.firstActive; s >= 0; s = CGame.nextActor[s]) {
                            var a = CGame.actors[s];
                            if (a.hasAbility(1) && a != this && a != CGame.player && a.hasFlags(0x80000008)) {
                                a.getBounds(1, Actor.tmpRectB);
                                if (GameUtils.isPointInRect(Actor.tmpRectB, posX >> 8, posY >> 8)) {
                                    anchor = a;
                                    break;
                                }
                            }
                        }
                        Actor.previous = anchor;
                        boolean left = InputState.isHeld(4);
                        boolean right = InputState.isHeld(8);
                        boolean up = InputState.isHeld(1);
                        boolean down = InputState.isHeld(2);
                        int dx = 0;
                        // Held directions give a base speed of 1280 (5 pixels) plus the aim
                        // accumulator, which grows by 256 per update up to 2304, for at most 14
                        // pixels per update. For example, holding right for three updates gives dx
                        // of 1536, 1792 and 2048. When left and right are both held, right sets dx
                        // and the accumulator nets to zero.
                        if (left) {
                            dx = -1280;
                            if (aimYaw > -2304) {
                                aimYaw -= 256;
                            }
                        }
                        if (right) {
                            dx = 1280;
                            if (aimYaw < 2304) {
                                aimYaw += 256;
                            }
                        }
                        int dy = 0;
                        if (up) {
                            dy = -1280;
                            if (aimPitch > -2304) {
                                aimPitch -= 256;
                            }
                        }
                        if (down) {
                            dy = 1280;
                            if (aimPitch < 2304) {
                                aimPitch += 256;
                            }
                        }
                        if (dx == 0) {
                            aimYaw = 0;
                        } else {
                            dx += aimYaw;
                        }
                        if (dy == 0) {
                            aimPitch = 0;
                        } else {
                            dy += aimPitch;
                        }
                        // The moved actor is kept inside the map, clamped to 0..pixelWidth and
                        // 0..pixelHeight in pixels.
                        if (Actor.current != null) {
                            Actor.current.posX += dx;
                            Actor.current.posY += dy;
                            if (Actor.current.posX >> 8 >= CGame.level.map.pixelWidth) {
                                Actor.current.posX = CGame.level.map.pixelWidth << 8;
                            }
                            if (Actor.current.posX >> 8 < 0) {
                                Actor.current.posX = 0;
                            }
                            if (Actor.current.posY >> 8 >= CGame.level.map.pixelHeight) {
                                Actor.current.posY = CGame.level.map.pixelHeight << 8;
                            }
                            if (Actor.current.posY >> 8 < 0) {
                                Actor.current.posY = 0;
                            }
                        }
                        // Pressing input 2048 ends control: the player returns to action 0, the
                        // camera target and input are cleared, and the controlled actor is
                        // despawned.
                        if (InputState.isPressed(2048)) {
                            CGame.player.setAction(0, -1, true);
                            CGame.player.clearFlags(0x80000020);
                            Camera.target = null;
                            InputState.clear();
                            if (Actor.current != null) {
                                Actor.current.despawn(false);
                            }
                            Actor.current = null;
                        }
                        applyVelocity();
                    }
                    break;
                // Pickup. On overlap with the player, and only when its stat loaded timers[2] as
                // -1, the reward is chosen by animId. Animation 3 adds 50 score, 4 adds 10 to
                // stats[37], 5 restores stats[1] to stats[2], and 6 adds one to ammo[3], each with
                // a message.
                case 34:
                    if (hasFlags(0x40080000)) {
                        timers[2] = readStat(16399);
                        clearFlags(0x40080000);
                    } else {
                        switch (stateNo) {
                            default:
                                break;
                            case 0:
                                if (animator.hasFlag(4)) {
                                    setAnim((byte) 1);
                                    // The displayed frame is offset by three per step of timers[0]
                                    // from the first entry of animTable row 1.
                                    setAnimFrame(animTable[1][0] + timers[0] * 3);
                                }
                                break;
                            case 1:
                                if (overlaps(CGame.player) && timers[2] == -1) {
                                    switch (animId) {
                                        default:
                                            break;
                                        case 3:
                                            CGame.player.score += 50;
                                            addMessage(0, "\u5206\u6570+50", (byte) 1);
                                            break;
                                        case 4:
                                            CGame.player.stats[37] += 10;
                                            addMessage(0, "\u624b\u96f7+10", (byte) 1);
                                            break;
                                        case 5:
                                            addMessage(0, "\u8840\u52a0\u6ee1", (byte) 1);
                                            CGame.player.stats[1] = CGame.player.stats[2];
                                            break;
                                        case 6:
                                            addMessage(0, "\u83b7\u5f97\u89e3\u6bd2\u836f\u5242", (byte) 1);
                                            PlayerCharacter.ammo[3]++;
                                            break;
                                    }
                                    setAnim((byte) 2);
                                }
                                break;
                            case 2:
                                // Despawn waits until the message queue is empty, so the pickup
                                // message is shown first.
                                if (messages.size() == 0) {
                                    despawn(false);
                                }
                                break;
                        }
                    }
                    break;
                // Bouncing object. While in animation 1 it turns back off obstacles and bounces on
                // landing, switching to frame 2 after 15 ticks; in animation 2 it despawns after 5
                // more ticks.
                case 68:
                    if (hasFlags(0x40080000)) {
                        clearFlags(0x40080000);
                    } else if (animId == 1) {
                        if (blockedAhead) {
                            flipFacing();
                            velX /= 2;
                        }
                        // A fall landing with horizontal speed reverses velY, divided by 3 or 4 at
                        // random, and halves velX. For example, velY 768 becomes -256 or -192.
                        if (velY > 0 && onGround && velX != 0) {
                            if (GameUtils.randomInt(0, 1) == 1) {
                                velY /= -3;
                                velX /= 2;
                            } else {
                                velY /= -4;
                                velX /= 2;
                            }
                        }
                        if (tickCounter(15)) {
                            setAnimFrame(2);
                        }
                        moveAndCollide();
                    } else if (animId == 2 && tickCounter(5)) {
                        // The sound plays and the sound state switches only in sound state 5, so
                        // this happens once.
                        if (SoundManager.enabled && CGame.soundState == 5) {
                            SoundManager.play(10, (byte) 10);
                            CGame.soundState = 2;
                        }
                        despawn(false);
                    }
                    break;
            }
        } else {
            active = false;
        }
        return active;
    }


    /**
     * Returns the shared link-type table followed by an empty table.
     */
    @Override
    public final byte[][] getTypeTables() {
        return new byte[][]{Actor.linkTypeTable, new byte[0]};
    }
}
