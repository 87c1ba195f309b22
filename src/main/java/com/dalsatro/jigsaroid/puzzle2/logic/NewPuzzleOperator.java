/*
 * Holds the list of jigsaw piece sets and drives selecting, dragging, dropping, snapping, joining
 * and repainting them across a board layer, a two-frame stack layer and a selection layer.
 * setRenderers must be called before initialize, because initialize already draws into pieceLayer
 * and stickLayer. initialize either cuts and scatters new pieces or rebuilds paths for sets
 * restored from a Parcel. Each set's pieceCount works as a bit field of states. A set dropped on
 * its home spot gets state 4, moves to the front of pieceSets and raises lockedCount, and the
 * loops that move pieces start at lockedCount. Touch handlers pick one set or a group, move
 * selectionBounds during the drag, then commit positions and repaint only the rectangle that
 * changed.
 */
package com.dalsatro.jigsaroid.puzzle2.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.FloatMath;

import com.dalsatro.jigsaroid.puzzle2.BitmapLayer;
import com.dalsatro.jigsaroid.puzzle2.MultiBitmapLayer;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSetting;
import com.dalsatro.jigsaroid.puzzle2.NewPuzzleSettingEx;
import com.dalsatro.jigsaroid.puzzle2.PieceSet;
import com.dalsatro.jigsaroid.puzzle2.PieceSet.PieceData;
import com.dalsatro.jigsaroid.puzzle2.PieceStack;
import com.dalsatro.jigsaroid.puzzle2.SelectionOverlay;
import com.dalsatro.jigsaroid.puzzle2.StickState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * Default Java serialization writes only the non-transient fields: anchorX, anchorY, tag and
 * pieceSets. The Parcel form writes pieceSets alone, so every other field has to be rebuilt by
 * initialize.
 */
public class NewPuzzleOperator
implements Parcelable, Serializable {
    private static final long serialVersionUID = -5994805342291764322L;
    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new PuzzleOperatorCreator();
    private transient int snapRange;
    /**
     * Strict distance limit, taken from setting.fixMargin. Below it on both axes, a dropped set
     * snaps to its home pivot or joins a neighbouring set.
     */
    private transient int snapThreshold;
    /**
     * What this holds depends on the method that last set it. pickPieceAt stores the set's center
     * minus the touch point, startDrag stores the negated touch point, and setDragOffset also adds
     * the stack's top-left when the stack is active.
     */
    private transient float dragOffsetX;
    private transient float dragOffsetY;
    /**
     * Top-left of the full image when it is centred in the workspace. It converts between
     * workspace coordinates and the pivot coordinates that snapping checks.
     */
    private transient int[] originOffset;
    private transient Bitmap image;
    private transient Bitmap canvasBitmap;
    private transient PieceMaker config;
    /**
     * Number of fixed sets. Loops that select or move sets start at this index, and isComplete
     * compares it with the list size.
     */
    private transient int lockedCount;
    /**
     * Top-left of selectionBounds when a group drag starts; moveWithAnchor moves the rectangle
     * relative to this point.
     */
    private float anchorX;
    private float anchorY;
    /**
     * Board layer, repainted from canvasBitmap plus the board sets. stickLayer keeps one frame per
     * stack index, and selectionLayer shows the set or group being dragged.
     */
    private transient BitmapLayer pieceLayer;
    private transient MultiBitmapLayer stickLayer;
    private transient BitmapLayer selectionLayer;
    /**
     * Padding passed to expandedBounds when working out the screen area to repaint, set from
     * config.getOriginX and getOriginY in initialize.
     */
    private transient float viewWidth;
    private transient float viewHeight;
    private transient ArrayList<Integer> selectedIndices;
    private transient PieceCallback pieceCallback;
    private String tag = "jigsaroid";
    /**
     * Index of the single set picked by pickPieceAt, or -1 when none is picked; after a pick it is
     * the last index.
     */
    private transient int activeIndex;
    /**
     * Null when nothing is being moved. Otherwise it is the screen rectangle that the drag methods
     * shift and then repaint.
     */
    private transient RectF selectionBounds;
    private transient boolean isDragging;
    /**
     * Drawing order runs from first to last, so later sets lie on top and picking scans from the
     * end.
     */
    ArrayList<PieceSet> pieceSets;

    /**
     * Scans the movable sets from top to bottom, marks those lying wholly inside rect with a
     * selected state and records their indices. At the same time it grows selectionBounds to the
     * union of their padded bounds. It returns the shared selectedIndices list, which the next
     * call clears.
     */
    private ArrayList<Integer> selectPiecesInRect(RectF rect, PieceStack stack, boolean stackEnabled, int filter) {
        this.selectedIndices.clear();
        // Starts as an inverted rectangle so that the first selected set sets all four edges. If
        // nothing is selected it stays inverted.
        this.selectionBounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
        // 48 is the board selection state. On the stack it becomes 16|64, plus 256 on frame 1, so
        // frame 1 gives 336.
        int selectedState = 48;
        if(stackEnabled) {
            selectedState = stack.getCurrentIndex()==0 ? 16 | 64 : 16 | 64 | 256;
        }
        // Stopping at lockedCount keeps fixed sets, which sit at the front, out of any selection.
        // Indices are added in descending order.
        for(int i=pieceSets.size()-1; i>=lockedCount; --i) {
            PieceSet p = pieceSets.get(i);
            boolean selectable = true;
            // On the stack, a set qualifies only if bit 2 or 0x40 is set and its 0xF00 bits match
            // the frame: 0 for frame 0, 256 otherwise. For example, state 258 passes on frame 1
            // but not on frame 0.
            if(stackEnabled) {
                int currentFrame = stack.getCurrentIndex()==0 ? 0 : 256;
                selectable = (p.pieceCount & 2)!=0 || (p.pieceCount & 0x40)!=0;
                int frameBits = p.pieceCount & 0xF00;
                selectable = selectable && frameBits==currentFrame;
            } else if((p.pieceCount & 2)!=0) {
                selectable = false;
            }
            // filter 1 keeps the pieces for which containsColumnOrRow holds, any other non-zero filter keeps the rest
            if(selectable && filter!=0) {
                selectable = p.containsColumnOrRow(this.config.setting.columnCount, this.config.setting.rowCount);
                if(filter!=1) {
                    selectable = !selectable;
                }
            }
            // Containment uses bounds with zero padding, while the repaint rectangle below adds
            // the view padding.
            if(selectable && rect.contains(p.expandedBounds(0.0f, 0.0f))) {
                p.pieceCount = selectedState;
                this.selectedIndices.add(i);
                RectF bounds = p.expandedBounds(this.viewWidth, this.viewHeight);
                if(bounds.left < this.selectionBounds.left) {
                    this.selectionBounds.left = bounds.left;
                }
                if(bounds.right > this.selectionBounds.right) {
                    this.selectionBounds.right = bounds.right;
                }
                if(bounds.top < this.selectionBounds.top) {
                    this.selectionBounds.top = bounds.top;
                }
                if(bounds.bottom > this.selectionBounds.bottom) {
                    this.selectionBounds.bottom = bounds.bottom;
                }
            }
        }
        return this.selectedIndices;
    }

    /**
     * Returns the sets that intersect rect, limited to stack sets or board sets by flag, in list
     * order so that redrawing keeps the stacking order. Sets in state 8, which are being dragged,
     * are left out so the vacated area is repainted without them.
     */
    private ArrayList<PieceSet> filterPiecesInRect(RectF rect, boolean flag) {
        ArrayList<PieceSet> output = new ArrayList<PieceSet>();
        int size = this.pieceSets.size();
        for(int i=0; i<size; ++i) {
            PieceSet p = this.pieceSets.get(i);
            // A set is skipped when its bit 2 does not match flag, when it is in drag state 8, or
            // when its padded bounds miss rect.
            if(((p.pieceCount & 2)!=0)!=flag || p.pieceCount==8 || !RectF.intersects(rect, p.expandedBounds(this.viewWidth, this.viewHeight))) continue;
            output.add(p);
        }
        return output;
    }

    /**
     * Stores (x, y) as p's center after clamping it, so that the set's margin-padded bounds stay
     * inside the allowed area. A stack set is kept within the stack rectangle and stored
     * stack-local. A board set is kept within the workspace minus the strip on the stack's side.
     * With no stack, an 800-wide workspace and bounds 100 wide, x is clamped into [50, 750], so x
     * = 20 becomes 50.
     */
    private void clampPiecePosition(float x, float y, PieceSet p, PieceStack stack) {
        RectF bounds = p.expandedBounds(this.config.setting.marginX, this.config.setting.marginY);
        float boundH = bounds.height();
        float boundW = bounds.width();
        int side = stack.getSide();
        Rect stackRect = stack.getRectCopy();
        boolean isSticked = (p.pieceCount & 2)!=0;
        // A side of 0 means no stack is shown, and the whole workspace is allowed.
        boolean stackEnabled = side!=0;
        float leftLimit = 0.0f;
        float topLimit = 0.0f;
        float rightLimit = this.config.setting.workspaceWidth;
        float bottomLimit = this.config.setting.workspaceHeight;
        if(stackEnabled) {
            if(isSticked) {
                leftLimit = stackRect.left;
                rightLimit = stackRect.right;
                topLimit = stackRect.top;
                bottomLimit = stackRect.bottom;
            } else {
                // For a board set, the edge facing the stack moves to the stack's far edge. Side 2
                // raises leftLimit, 3 lowers rightLimit, 1 raises topLimit, and any other value
                // lowers bottomLimit.
                if(side==2) {
                    leftLimit = stackRect.right;
                } else if(side==3) {
                    rightLimit = stackRect.left;
                } else if(side==1) {
                    topLimit = stackRect.bottom;
                } else {
                    bottomLimit = stackRect.top;
                }
            }
        }
        // Limits shrink by half the bounds because the clamp acts on the center: a center at
        // leftLimit puts the bounds' left edge exactly on the original limit.
        leftLimit += boundW / 2.0f;
        rightLimit -= boundW / 2.0f;
        topLimit += boundH / 2.0f;
        bottomLimit -= boundH / 2.0f;
        x = x < leftLimit ? leftLimit : (x > rightLimit ? rightLimit : x);
        y = y < topLimit ? topLimit : (y > bottomLimit ? bottomLimit : y);
        // Stack sets keep centers relative to the stack's top-left, so the clamped screen point is
        // converted only after clamping.
        if(stackEnabled && isSticked) {
            x -= (float)stackRect.left;
            y -= (float)stackRect.top;
        }
        p.centerX = x;
        p.centerY = y;
    }

    /**
     * Starts a group drag over the overlay's area. If the stack aligns with that area, the area
     * and touch point are shifted into stack-local coordinates. The selected sets are drawn into
     * the selection layer, and the area they leave is repainted on the stack or board layer.
     * selectMode is passed on as the filter: 0 keeps all sets, 1 keeps those for which
     * containsColumnOrRow holds, and 2 keeps the rest.
     */
    private void startDrag(float x, float y, SelectionOverlay overlay, PieceStack stack, int selectMode) {
        this.activeIndex = -1;
        this.selectionBounds = null;
        RectF area = new RectF(overlay.getScaledBounds());
        Rect stackRect = stack.getRectCopy();
        // alignCurrent decides whether the group comes from the stack, and state is the
        // frame-specific stack state used when repainting the stack layer.
        boolean stackActive = stack.alignCurrent(area);
        int state = 0;
        if(stackActive) {
            state = stack.getCurrentIndex()==0 ? 2 : 2 | 256;
            area.offset(-stackRect.left, -stackRect.top);
            x -= (float)stackRect.left;
            y -= (float)stackRect.top;
        }
        this.selectedIndices = this.selectPiecesInRect(area, stack, stackActive, selectMode);
        // With an empty selection nothing is drawn, isDragging is left unchanged, and
        // selectionBounds keeps the inverted rectangle from selectPiecesInRect rather than null.
        if(this.selectedIndices.size() > 0) {
            this.isDragging = true;
            // The negated touch point, so adding a later touch point gives the distance moved
            // since the drag began.
            this.dragOffsetX = -x;
            this.dragOffsetY = -y;
            if(this.selectionLayer!=null) {
                this.selectionLayer.clear();
            }
            // Filter 16 matches the selection flag set by selectPiecesInRect, so only the chosen
            // sets reach the selection layer.
            this.config.drawPieces(this.image, this.selectionLayer.lockCanvas(), this.pieceSets, 16);
            this.selectionLayer.setVisible(true);
            // Saved for moveWithAnchor, which places the rectangle at this corner plus the
            // finger's movement.
            this.anchorX = this.selectionBounds.left;
            this.anchorY = this.selectionBounds.top;
            if(stackActive) {
                this.config.drawPieceLayer(this.image, null, this.stickLayer.lockCanvas(), this.selectionBounds, this.filterPiecesInRect(this.selectionBounds, true), state);
            } else {
                this.config.drawPieceLayer(this.image, this.canvasBitmap, this.pieceLayer.lockCanvas(), this.selectionBounds, this.filterPiecesInRect(this.selectionBounds, false), 5);
            }
        }
    }

    /**
     * Moves every set whose state equals stickedState onto the stack. Its center is scaled along
     * the stack's long axis by stack length over grid count and kept half a full piece from both
     * ends. Sets too large for the stack get board state 1 instead. Afterwards the board and the
     * whole stack layer are redrawn. On a horizontal stack 600 wide with col 10, the ratio is 60,
     * so a center x of 4 becomes 240, within [fullPieceWidth/2, 600 - fullPieceWidth/2].
     */
    private void arrangePieces(PieceStack stack, int col, int row, int stickedState) {
        int size = this.pieceSets.size();
        boolean vertical = stack.isFlipped();
        Rect stackRect = stack.getRectCopy();
        int partOffsetH = this.config.setting.fullPieceHeight / 2;
        int partOffsetW = this.config.setting.fullPieceWidth / 2;
        int stackW = stackRect.width();
        int stackH = stackRect.height();
        // A vertical (flipped) stack scales y by height over row; otherwise x is scaled by width
        // over col.
        float ratio = vertical ? (float)stackH / (float)row : (float)stackW / (float)col;
        int state = stack.getCurrentIndex()==0 ? 2 : 2 | 256;
        for(int i=0; i<size; ++i) {
            float newY;
            float newX;
            PieceSet p = this.pieceSets.get(i);
            // Only exact state matches move: arrangeAll passes 48 (selected on the board) and
            // arrangeUnplaced passes 1.
            if(p.pieceCount!=stickedState) continue;
            if(this.fitsInside(p, stackRect)) {
                newX = p.centerX;
                newY = p.centerY;
                if(vertical) {
                    newY *= ratio;
                    newY = newY > (float)(stackH - partOffsetH) ? (float)(stackH - partOffsetH) : (newY < (float)partOffsetH ? (float)partOffsetH : newY);
                } else {
                    newX *= ratio;
                    newX = newX > (float)(stackW - partOffsetW) ? (float)(stackW - partOffsetW) : (newX < (float)partOffsetW ? (float)partOffsetW : newX);
                }
                p.pieceCount = state;
                p.centerX = newX;
                p.centerY = newY;
                continue;
            }
            p.pieceCount = 1;
        }
        // Resets the board layer to the plain background before redrawing all board sets, so sets
        // that moved to the stack vanish from it.
        this.pieceLayer.drawBitmap(this.canvasBitmap, 0, 0);
        this.config.drawPieces(this.image, this.pieceLayer.lockCanvas(), this.pieceSets, 5);
        this.stickLayer.clear();
        // The stack layer draws at the stack's top-left, matching the stack-local centers stored
        // above.
        this.stickLayer.setOffset(stackRect.left, stackRect.top);
        this.config.drawPieceLayer(this.image, null, this.stickLayer.lockCanvas(), null, this.pieceSets, state);
    }

    /**
     * Strict comparison: a set exactly as wide or as tall as the stack does not fit.
     */
    private boolean fitsInside(PieceSet p, Rect stack) {
        int stackW = stack.width();
        int stackH = stack.height();
        RectF bounds = p.expandedBounds(this.config.setting.marginX, this.config.setting.marginY);
        float boundW = bounds.width();
        float boundH = bounds.height();
        return boundW < (float)stackW && boundH < (float)stackH;
    }

    /**
     * Regenerates the background into canvasBitmap and repaints the board layer from it. The stack
     * layer is left alone; refreshAll also redraws that.
     */
    private void redraw(Context ctx) {
        this.config.drawBackground(ctx, this.image, new Canvas(this.canvasBitmap));
        this.pieceLayer.drawBitmap(this.canvasBitmap, 0, 0);
        this.config.drawPieces(this.image, this.pieceLayer.lockCanvas(), this.pieceSets, 5);
    }

    /**
     * Counts sets in fixed state 4. initialize uses the count to restore lockedCount.
     */
    private int countCompletedPieces() {
        int count = 0;
        for(PieceSet p : this.pieceSets) {
            if(p.pieceCount!=4) continue;
            ++count;
        }
        return count;
    }

    /**
     * Returns the index of the first set in drag state 8, or -1 when there is none.
     */
    private int findFirstPendingIndex() {
        int size = this.pieceSets.size();
        for(int i=0; i<size; ++i) {
            if(this.pieceSets.get(i).pieceCount!=8) continue;
            return i;
        }
        return -1;
    }

    /**
     * Prepares restored sets: it recreates every piece's path from its stickState, using the same
     * shape choice as initialize. It also turns saved selection states into resting ones: 48
     * becomes 1, and any state with 0x40 becomes 2, with 256 kept. So 336 becomes 258.
     */
    private void rebuildPieces() {
        // Shapes 2, 3 and 4 all use ArcPieceShape here; their difference lies only in the state
        // grid made at creation, which the pieces already carry.
        PieceShape shape = this.config.settingEx.pieceShape==0 ? new PieceShape(this.config.setting.pieceWidth, this.config.setting.pieceHeight, this.config.setting.marginX, this.config.setting.marginY) : (this.config.settingEx.pieceShape==1 ? new TabbedPieceShape(this.config.setting.pieceWidth, this.config.setting.pieceHeight, this.config.setting.marginX, this.config.setting.marginY) : (this.config.settingEx.pieceShape==2 || this.config.settingEx.pieceShape==3 || this.config.settingEx.pieceShape==4 ? new ArcPieceShape(this.config.setting.pieceWidth, this.config.setting.pieceHeight, this.config.setting.marginX, this.config.setting.marginY) : new FlatPieceShape(this.config.setting.pieceWidth, this.config.setting.pieceHeight, this.config.setting.marginX, this.config.setting.marginY)));
        int size = this.pieceSets.size();
        for(int i=0; i<size; ++i) {
            PieceSet p = this.pieceSets.get(i);
            p.rebuildIndices();
            int n = p.pieces.size();
            for(int j=0; j<n; ++j) {
                PieceData data = p.pieces.get(j);
                data.setPath(shape.createPath(data.stickState));
            }
            if(p.pieceCount==48) {
                p.pieceCount = 1;
                continue;
            }
            if((p.pieceCount & 0x40)==0) continue;
            if((p.pieceCount & 0x100)!=0) {
                p.pieceCount = 2 | 256;
                continue;
            }
            p.pieceCount = 2;
        }
    }

    /**
     * Counts sets carrying bit 2 or 0x40, that is sets on the stack or selected there, on both
     * stack frames.
     */
    public final int countPlacedPieces() {
        int count = 0;
        for(PieceSet p : this.pieceSets) {
            if((p.pieceCount & 2)==0 && (p.pieceCount & 0x40)==0) continue;
            ++count;
        }
        return count;
    }

    /**
     * Moves selectionBounds so that its center sits at touch plus dragOffset. With dragOffsetX
     * -100, deltaX 300 and width 80, left becomes 160. Only the rectangle moves; sets are
     * committed on drop.
     */
    public final void moveSelection(float deltaX, float deltaY) {
        if(this.selectionBounds!=null) {
            this.selectionBounds.offsetTo(this.dragOffsetX + deltaX - this.selectionBounds.width() / 2.0f, this.dragOffsetY + deltaY - this.selectionBounds.height() / 2.0f);
        }
    }

    public final void startPieceDrag(float anchorX, float anchorY, SelectionOverlay overlay, PieceStack stack) {
        // Filter 0: every movable set inside the overlay is selected.
        this.startDrag(anchorX, anchorY, overlay, stack, 0);
    }

    /**
     * Drops every set in drag state 8, one at a time and all at the same point, and returns at
     * once when none is pending.
     */
    public final void autoPlaceSelected(float deltaX, float deltaY, PieceStack stack) {
        if(this.findFirstPendingIndex()<0) {
            return;
        }
        if(this.selectionBounds!=null) {
            // Replaces the touch point so that dropSelected's anchor plus dragOffset lands on the
            // center of selectionBounds. With left 200, width 80 and dragOffsetX -50, deltaX =
            // 290, and the drop x is 290 - 50 = 240.
            deltaX = this.selectionBounds.left - this.dragOffsetX;
            deltaX += this.selectionBounds.width() / 2.0f;
            deltaY = this.selectionBounds.top - this.dragOffsetY;
            deltaY += this.selectionBounds.height() / 2.0f;
        }
        // dropSelected takes each set out of state 8, so the loop ends. It also clears
        // selectionBounds, so the point computed above is reused for every set.
        while((this.activeIndex = this.findFirstPendingIndex()) >= 0) {
            this.dropSelected(deltaX, deltaY, stack, this.pieceLayer, this.stickLayer, this.selectionLayer);
        }
    }

    /**
     * Drops the active set and does nothing when none is active. Exactly one of onPieceFixed,
     * onPiecesJoined and onPieceDropped is reported, so pieceCallback must be set.
     */
    public final void dropSelected(float anchorX, float anchorY, PieceStack stack, BitmapLayer bottomLayer, BitmapLayer stickLayer, BitmapLayer selectionLayer) {
        if(this.activeIndex < 0) {
            return;
        }
        PieceSet p = this.pieceSets.get(this.activeIndex);
        // Board state is the default; the stack and snap checks below may override it.
        p.pieceCount = 1;
        float dropX = anchorX + this.dragOffsetX;
        float dropY = anchorY + this.dragOffsetY;
        // The stack test uses the raw touch point, not the set's center. A set that does not fit
        // the stack stays on the board in state 1.
        if(stack.containsPoint(anchorX, anchorY)) {
            if(this.fitsInside(p, stack.getRectCopy())) {
                p.pieceCount = stack.getCurrentIndex()==0 ? 2 : 2 | 256;
            }
        } else if(p.rotation==0 && Math.abs(p.pivotX - (anchorX + this.dragOffsetX - (float)this.originOffset[0])) < (float)this.snapThreshold && Math.abs(p.pivotY - (anchorY + this.dragOffsetY - (float)this.originOffset[1])) < (float)this.snapThreshold) {
            // Reached only at rotation 0 with both axes within snapThreshold of the pivot,
            // measured in image coordinates. With originOffset (40, 60), pivot (100, 200) and drop
            // center (143, 258), the gaps are 3 and 2. With a threshold of 10 the set is fixed at
            // (140, 260).
            p.pieceCount = 4;
            dropX = p.pivotX +(float)this.originOffset[0];
            dropY = p.pivotY +(float)this.originOffset[1];
            // Moving the set to index 0 keeps the fixed sets in the front range that lockedCount
            // covers.
            ++this.lockedCount;
            this.pieceSets.remove(this.activeIndex);
            this.pieceSets.add(0, p);
        }
        // For a fixed set this is its exact home spot; for any other set clampPiecePosition below
        // overwrites it.
        p.centerX = dropX;
        p.centerY = dropY;
        // Ends the pick, so a repeated call returns at the top without doing anything.
        this.activeIndex = -1;
        this.selectionBounds = null;
        if(p.pieceCount!=4) {
            // Clamps the unsnapped drop point; for a stack state it also converts the center to
            // stack-local coordinates.
            this.clampPiecePosition(anchorX + this.dragOffsetX, anchorY + this.dragOffsetY, p, stack);
            boolean joined = false;
            if(this.config.setting.isEnablePieceJoin) {
                int size = this.pieceSets.size();
                for(int i=0; i<size; ++i) {
                    PieceSet other = this.pieceSets.get(i);
                    // Only sets in the same state and rotation join. Since p is not fixed, other is
                    // not either, so removing it leaves lockedCount valid.
                    if(other.pieceCount == p.pieceCount && p.rotation == other.rotation && other != p) {
                        // The pivot difference is the two sets' offset in the solved picture. The
                        // center difference is turned back into the unrotated frame by p.rotation
                        // so both are compared on the same axes. At 90 degrees, for example, dx is
                        // the y difference of the centers.
                        float pivotDX = p.pivotX - other.pivotX;
                        float pivotDY = p.pivotY - other.pivotY;
                        float dx = 0.0f;
                        float dy = 0.0f;
                        if(p.rotation==0) {
                            dx = p.centerX - other.centerX;
                            dy = p.centerY - other.centerY;
                        } else if(p.rotation==90) {
                            dx = p.centerY - other.centerY;
                            dy = other.centerX - p.centerX;
                        } else if(p.rotation==180) {
                            dx = other.centerX - p.centerX;
                            dy = other.centerY - p.centerY;
                        } else if(p.rotation==270) {
                            dx = other.centerY - p.centerY;
                            dy = p.centerX - other.centerX;
                        }
                        boolean snapped = false;
                        if(Math.abs(dx - pivotDX) < (float)this.snapThreshold && Math.abs(dy - pivotDY) < (float)this.snapThreshold) {
                            // the sets join only if two of their pieces are neighbours on the grid
                            for(PieceData data : p.pieces) {
                                for(PieceData otherData : other.pieces) {
                                    // A Manhattan distance of at most 1 counts. Pieces at column 3
                                    // row 2 and column 4 row 2 (distance 1) match, while column 4
                                    // row 3 (distance 2) does not.
                                    if((Math.abs(data.column - otherData.column) + Math.abs(data.row - otherData.row)) > 1) continue;
                                    snapped = true;
                                    break;
                                }
                                if(snapped) break;
                            }
                        }
                        if(snapped) {
                            // Its area is redrawn without it before it is merged into p.
                            RectF otherBounds = other.expandedBounds(this.viewWidth, this.viewHeight);
                            // Removing index i does not disturb the scan, because the loop breaks
                            // right after the merge.
                            this.pieceSets.remove(i);
                            if((other.pieceCount & 2)!=0) {
                                this.config.drawPieceLayer(this.image, null, this.stickLayer.lockCanvas(), otherBounds, this.filterPiecesInRect(otherBounds, true), other.pieceCount);
                            } else {
                                this.config.drawPieceLayer(this.image, this.canvasBitmap, this.pieceLayer.lockCanvas(), otherBounds, this.filterPiecesInRect(otherBounds, false), 5);
                            }
                            p.merge(other, this.config.setting.pieceWidth, this.config.setting.pieceHeight);
                            joined = true;
                            break;
                        }
                    }
                }
                if(joined) {
                    this.pieceCallback.onPiecesJoined();
                }
            }
            if(!joined) {
                this.pieceCallback.onPieceDropped();
            }
        } else {
            this.pieceCallback.onPieceFixed();
        }
        // Repaints around p's final bounds on the layer its state belongs to. Once every set is
        // fixed, the whole image is drawn on the board at originOffset instead.
        RectF bounds = p.expandedBounds(this.viewWidth, this.viewHeight);
        selectionLayer.setVisible(false);
        if((p.pieceCount & 2)!=0) {
            this.config.drawPieceLayer(this.image, null, stickLayer.lockCanvas(), bounds, this.filterPiecesInRect(bounds, true), p.pieceCount);
        } else if(this.isComplete()){
            bottomLayer.drawBitmap(this.image, this.originOffset[0], this.originOffset[1]);
        } else {
            this.config.drawPieceLayer(this.image, this.canvasBitmap, bottomLayer.lockCanvas(), bounds, this.filterPiecesInRect(bounds, false), 5);
        }
    }

    /**
     * Redraws only the background and board; stack frames keep their contents.
     */
    public final void refresh(Context ctx) {
        this.redraw(ctx);
    }

    /**
     * Sets up all transient state. With isNew it cuts the grid into one-piece sets at random
     * positions; otherwise it rebuilds the sets already in pieceSets, as loaded by the Parcel
     * constructor. setRenderers must run first.
     */
    public final void initialize(Context ctx, NewPuzzleSetting setting, NewPuzzleSettingEx settingEx, Bitmap imageBitmap, Bitmap sampleBitmap, boolean isNew) {
        this.config = new PieceMaker(setting, settingEx);
        this.snapRange = setting.touchMargin;
        this.snapThreshold = setting.fixMargin;
        this.image = imageBitmap;
        // Centres the image in the workspace. An 800-wide workspace with a 600-wide image gives an
        // x offset of 100.
        this.originOffset = new int[]{Math.round((this.config.setting.workspaceWidth - imageBitmap.getWidth()) / 2.0f), Math.round((this.config.setting.workspaceHeight - imageBitmap.getHeight()) / 2.0f)};
        if(isNew) {
            PieceMaker maker = this.config;
            ArrayList<PieceSet> pieces = new ArrayList<PieceSet>();
            PieceShape shape;
            StickStateGrid pattern;
            // This choice must match rebuildPieces. Shapes 2, 3 and 4 differ only in the
            // ModulatedStateGrid arguments.
            if(maker.settingEx.pieceShape==0) {
                pattern = new StickStateGrid(maker.setting.rowCount, maker.setting.columnCount);
                shape = new PieceShape(maker.setting.pieceWidth, maker.setting.pieceHeight, maker.setting.marginX, maker.setting.marginY);
            } else if(maker.settingEx.pieceShape==1) {
                pattern = new InvertedStateGrid(maker.setting.rowCount, maker.setting.columnCount);
                shape = new TabbedPieceShape(maker.setting.pieceWidth, maker.setting.pieceHeight, maker.setting.marginX, maker.setting.marginY);
            } else if(maker.settingEx.pieceShape==2) {
                pattern = new ModulatedStateGrid(maker.setting.rowCount, maker.setting.columnCount, 1, 1);
                shape = new ArcPieceShape(maker.setting.pieceWidth, maker.setting.pieceHeight, maker.setting.marginX, maker.setting.marginY);
            } else if(maker.settingEx.pieceShape==3) {
                pattern = new ModulatedStateGrid(maker.setting.rowCount, maker.setting.columnCount, 8, 1);
                shape = new ArcPieceShape(maker.setting.pieceWidth, maker.setting.pieceHeight, maker.setting.marginX, maker.setting.marginY);
            } else if(maker.settingEx.pieceShape==4) {
                pattern = new ModulatedStateGrid(maker.setting.rowCount, maker.setting.columnCount, 8, 2);
                shape = new ArcPieceShape(maker.setting.pieceWidth, maker.setting.pieceHeight, maker.setting.marginX, maker.setting.marginY);
            } else {
                pattern = new FlatStateGrid(maker.setting.rowCount, maker.setting.columnCount);
                shape = new FlatPieceShape(maker.setting.pieceWidth, maker.setting.pieceHeight, maker.setting.marginX, maker.setting.marginY);
            }
            // Each piece keeps its home center on the grid inside the frame, starting half a piece
            // in from the frame's top-left. Its set starts at the random center.
            int pieceW = maker.setting.pieceWidth;
            int pieceH = maker.setting.pieceHeight;
            // pieces start at random positions inside the workspace
            float minX = (maker.setting.marginX + pieceW + maker.setting.scatterPadding) / 2;
            float minY = (maker.setting.marginY + pieceH + maker.setting.scatterPadding) / 2;
            // Random centers fall in [min, min + range). With workspace 800, pieceWidth 100,
            // marginX 20 and scatterPadding 10, minX is 65 and rangeX 670, so x lies in [65, 735).
            float rangeX = maker.setting.workspaceWidth - pieceW - maker.setting.marginX - maker.setting.scatterPadding;
            float rangeY = maker.setting.workspaceHeight - pieceH - maker.setting.marginY - maker.setting.scatterPadding;
            // Each piece takes one of the ROTATIONS entries at uniform random when rotation is
            // enabled; otherwise it starts at 0.
            int rotationCount = PieceSet.ROTATIONS.length;
            float y = maker.setting.getFrame().top + pieceH / 2.0f;
            // Rows and columns are counted from 1. The grid is asked with (row, column), while
            // PieceData takes (column, row).
            for(int row=1; row<=maker.setting.rowCount; ++row) {
                float x = maker.setting.getFrame().left + pieceW / 2.0f;
                for(int column=1; column<=maker.setting.columnCount; ++column) {
                    float randomX = (float)(Math.random() * rangeX) + minX;
                    float randomY = (float)(Math.random() * rangeY) + minY;
                    int rotation = 0;
                    if(maker.setting.isEnableRotate) {
                        rotation = PieceSet.ROTATIONS[(int)(Math.random() * rotationCount)];
                    }
                    StickState state = pattern.stateAt(row, column);
                    PieceData data = new PieceData(column, row, x, y, state);
                    data.setPath(shape.createPath(state));
                    pieces.add(new PieceSet(data, pieceW, pieceH, randomX, randomY, rotation));
                    x += (float)pieceW;
                }
                y += (float)pieceH;
            }
            this.pieceSets = pieces;
            this.lockedCount = 0;
        } else {
            this.rebuildPieces();
            // Loops over movable sets start at lockedCount, so this count matches them only when
            // the fixed sets come first in the restored list.
            this.lockedCount = this.countCompletedPieces();
        }
        // canvasBitmap becomes the caller's bitmap and holds the background; every board repaint
        // starts by copying it.
        this.canvasBitmap = sampleBitmap;
        this.config.drawBackground(ctx, imageBitmap, new Canvas(this.canvasBitmap));
        this.pieceLayer.drawBitmap(this.canvasBitmap, 0, 0);
        this.config.drawPieces(imageBitmap, this.pieceLayer.lockCanvas(), this.pieceSets, 5);
        if(this.isComplete()) {
            this.pieceLayer.drawBitmap(this.image, this.originOffset[0], this.originOffset[1]);
        } else if(!isNew) {
            // For a restored puzzle, both stack frames are redrawn: frame 0 with state-2 sets and
            // frame 1 with state-258 sets. Afterwards the frame that was showing is selected
            // again.
            int targetFrame = this.stickLayer.getFrameIndex();
            this.stickLayer.setFrameIndex(0);
            this.config.drawPieces(imageBitmap, this.stickLayer.lockCanvas(), this.pieceSets, 2);
            this.stickLayer.setFrameIndex(1);
            this.config.drawPieces(this.image, this.stickLayer.lockCanvas(), this.pieceSets, 2 | 256);
            this.stickLayer.setFrameIndex(targetFrame);
        }
        // Selection and drag state are transient, so they start empty on both the new and the
        // restored paths.
        this.activeIndex = -1;
        this.selectionBounds = null;
        this.viewWidth = this.config.getOriginX();
        this.viewHeight = this.config.getOriginY();
        this.isDragging = false;
        this.selectedIndices = new ArrayList<Integer>();
    }

    /**
     * Lays out every selected set (bit 0x10) in a grid that fills rect, in PieceOrderComparator
     * order. Each column is filled top to bottom, and each set is nudged so its padded bounds stay
     * inside rect. Each placed set gets drag state 8, ready for dragSelection. A null rect does
     * nothing.
     */
    public final void arrangeSelectedInGrid(RectF rect) {
        if(rect==null) {
            return;
        }
        // Zeroed so that a following dragSelection adds only its anchor to these new centers.
        this.dragOffsetY = 0.0f;
        this.dragOffsetX = 0.0f;
        ArrayList<Integer> selected = new ArrayList<Integer>();
        int i = 0;
        for(PieceSet p : this.pieceSets) {
            if((p.pieceCount & 0x10)!=0) {
                selected.add(i);
            }
            ++i;
        }
        Collections.sort(selected, new PieceOrderComparator(this));
        int size = selected.size();
        int pieceW = this.config.setting.pieceWidth;
        int pieceH = this.config.setting.pieceHeight;
        // The grid follows rect's shape in pieces. With 12 sets and a 400x300 rect of 100x100
        // pieces, the estimates are 4 and 3, column = ceil(sqrt(12*4/3)) = 4 and row =
        // ceil(sqrt(12*3/4)) = 3, so each cell is 100 by 100.
        int estimatePieceColumn = Math.round(rect.width()/(float)pieceW);
        int estimatePieceRow = Math.round(rect.height()/(float)pieceH);
        int column = (int)FloatMath.ceil(FloatMath.sqrt((float)size*(float)estimatePieceColumn/(float)estimatePieceRow));
        int row = (int)FloatMath.ceil(FloatMath.sqrt((float)size*(float)estimatePieceRow/(float)estimatePieceColumn));
        float padX = rect.width()/(float)column;
        float padY = rect.height()/(float)row;
        float x = rect.left + padX/2.0f;
        float y = rect.top + padY/2.0f;
        int placed = 0;
        for(int c=0; c<column; ++c) {
            for(int r=0; r<row && placed<selected.size(); ++placed,++r) {
                PieceSet p = this.pieceSets.get(selected.get(placed));
                p.centerX = x;
                p.centerY = y;
                RectF bounds = p.expandedBounds(this.config.setting.marginX, this.config.setting.marginY);
                // Only one side per axis is corrected, so a set larger than rect ends flush with
                // its left or top edge.
                if(bounds.left < rect.left) {
                    p.centerX += rect.left - bounds.left;
                } else if(bounds.right > rect.right) {
                    p.centerX -= bounds.right - rect.right;
                }
                if(bounds.top < rect.top) {
                    p.centerY += rect.top - bounds.top;
                } else if(bounds.bottom > rect.bottom) {
                    p.centerY -= bounds.bottom - rect.bottom;
                }
                p.pieceCount = 8;
                y += padY;
            }
            x += padX;
            // Resets y to the first cell of the next column.
            y = padY/2.0f + rect.top;
        }
    }

    /**
     * Must be called before initialize, which draws into all three layers.
     */
    public final void setRenderers(BitmapLayer pieceLayer, MultiBitmapLayer stickLayer, BitmapLayer selectionLayer) {
        this.pieceLayer = pieceLayer;
        this.stickLayer = stickLayer;
        this.selectionLayer = selectionLayer;
    }

    /**
     * Prepares a group move. The offset is the negated touch point plus the stack's top-left when
     * the overlay aligns with the stack. That converts stack-local centers back to screen space in
     * dragSelection. Selected movable sets are switched to drag state 8.
     */
    public final void setDragOffset(SelectionOverlay overlay, PieceStack stack, float x, float y) {
        Rect stackArea = stack.getRectCopy();
        RectF location = overlay.getScaledBounds();
        boolean stackActive = stack.alignCurrent(location);
        if(stackActive) {
            this.dragOffsetX = stackArea.left + (-x);
            this.dragOffsetY = stackArea.top + (-y);
        } else {
            this.dragOffsetX = -x;
            this.dragOffsetY = -y;
        }
        int size = this.pieceSets.size();
        for(int i=this.lockedCount; i<size; ++i) {
            PieceSet p = this.pieceSets.get(i);
            if((p.pieceCount & 0x10)==0) continue;
            p.pieceCount = 8;
        }
    }

    public final void setPieceCallback(PieceCallback callback) {
        this.pieceCallback = callback;
    }

    /**
     * Ends a group drag without moving anything. The target is chosen by whether the center of
     * selectionBounds lies on the stack. Every selected movable set gets board state 1 or the
     * current stack state, and the repaint rectangle is shifted to stack-local coordinates when
     * needed.
     */
    public final void highlightSelection(PieceStack stack) {
        int state;
        this.isDragging = false;
        Rect stackRect = stack.getRectCopy();
        RectF bounds = new RectF(this.selectionBounds);
        float centerX = (bounds.left + bounds.right)/2.0f;
        float centerY = (bounds.top + bounds.bottom)/2.0f;
        boolean stackActive = stack.containsPoint(centerX, centerY);
        state = 1;
        if(stackActive) {
            state = stack.getCurrentIndex()==0 ? 2 : 2 | 256;
            bounds.offset(-stackRect.left, -stackRect.top);
        }
        int size = this.pieceSets.size();
        for(int i=this.lockedCount; i<size; ++i) {
            PieceSet p = this.pieceSets.get(i);
            if((p.pieceCount & 0x10)==0) continue;
            p.pieceCount = state;
        }
        if(this.selectionLayer!=null) {
            this.selectionLayer.clear();
        }
        if(stackActive) {
            this.config.drawPieceLayer(this.image, null, this.stickLayer.lockCanvas(), bounds, this.filterPiecesInRect(bounds, true), state);
        } else {
            this.config.drawPieceLayer(this.image, this.canvasBitmap, this.pieceLayer.lockCanvas(), bounds, this.filterPiecesInRect(bounds, false), 5);
        }
    }

    public final void arrangeAll(PieceStack stack, int col, int row) {
        this.isDragging = false;
        // 48 is the board selection state, so only the selected board sets go onto the stack.
        this.arrangePieces(stack, col, row, 48);
        if(this.selectionLayer!=null) {
            this.selectionLayer.clear();
        }
    }

    /**
     * Counts single pieces in sets that are not fixed, so a joined set of 3 pieces counts 3.
     */
    public final int countRemainingTiles() {
        int count = 0;
        for(PieceSet p : this.pieceSets) {
            if(p.pieceCount==4) continue;
            count += p.pieces.size();
        }
        return count;
    }

    /**
     * Places the rectangle's top-left at the anchor plus the finger's movement. With anchor 200, a
     * drag starting at touch 250 and the finger now at 300, left becomes 250.
     */
    public final void moveWithAnchor(float deltaX, float deltaY) {
        if(this.selectionBounds!=null) {
            this.selectionBounds.offsetTo(this.dragOffsetX + deltaX + this.anchorX, this.dragOffsetY + deltaY + this.anchorY);
        }
    }

    public final void startStickDrag(float anchorX, float anchorY, SelectionOverlay overlay, PieceStack stack) {
        // Filter 1 keeps only sets for which containsColumnOrRow holds.
        this.startDrag(anchorX, anchorY, overlay, stack, 1);
    }

    /**
     * Commits a group drag. The dragged bounds are pushed back inside the workspace, or the stack
     * if its center lies there. Every movable set in state 8 then moves by the same amount plus
     * that correction, goes to the end of the list to lie on top, and takes the target state.
     * Finally the area is repainted.
     */
    public final void dragSelection(float anchorX, float anchorY, PieceStack stack) {
        this.isDragging = false;
        PieceSet p = null;
        float finalX = anchorX + this.dragOffsetX;
        float finalY = anchorY + this.dragOffsetY;
        Rect stackRect = stack.getRectCopy();
        RectF bounds = new RectF(this.selectionBounds);
        int state = 1;
        float centerX = (bounds.left + bounds.right)/2.0f;
        float centerY = (bounds.top + bounds.bottom)/2.0f;
        boolean stackActive = stack.containsPoint(centerX, centerY);
        if(stackActive) {
            state = stack.getCurrentIndex()==0 ? 2 : 2 | 256;
        }
        float leftLimit = 0.0f;
        float topLimit = 0.0f;
        int rightLimit = this.config.setting.workspaceWidth;
        int bottomLimit = this.config.setting.workspaceHeight;
        if(stackActive) {
            leftLimit = stackRect.left;
            rightLimit = stackRect.right;
            topLimit = stackRect.top;
            bottomLimit = stackRect.bottom;
        }
        // Correction per axis. Bounds whose left edge is at -30 with a limit of 0 get +30; only
        // one edge per axis is checked.
        float[] position = new float[]{bounds.left < leftLimit ? leftLimit-bounds.left : (bounds.right > (float)rightLimit ? ((float)rightLimit-bounds.right) : 0.0f), bounds.top < topLimit ? topLimit-bounds.top : (bounds.bottom > (float)bottomLimit ? ((float)bottomLimit-bounds.bottom) : 0.0f)};
        bounds.offset(position[0], position[1]);
        if(stackActive) {
            bounds.offset(-stackRect.left, -stackRect.top);
        }
        finalX += position[0];
        finalY += position[1];
        int j = this.pieceSets.size();
        // A set taken out and appended leaves its slot to the next set. Stepping i and j back
        // visits that set and keeps the appended ones out of reach.
        for(int i=this.lockedCount; i<j; ++i) {
            p = this.pieceSets.get(i);
            if(p.pieceCount!=8) continue;
            p.pieceCount = state;
            float pieceX = p.centerX + finalX;
            float pieceY = p.centerY + finalY;
            // On the stack each set is clamped into the stack and stored stack-local; on the board
            // the center is taken as is.
            if(stackActive) {
                this.clampPiecePosition(pieceX, pieceY, p, stack);
            } else {
                p.centerX = pieceX;
                p.centerY = pieceY;
            }
            this.pieceSets.remove(i);
            this.pieceSets.add(p);
            --i;
            --j;
        }
        if(this.selectionLayer!=null) {
            this.selectionLayer.clear();
        }
        if(stackActive) {
            this.config.drawPieceLayer(this.image, null, this.stickLayer.lockCanvas(), bounds, this.filterPiecesInRect(bounds, true), state);
        } else {
            this.config.drawPieceLayer(this.image, this.canvasBitmap, this.pieceLayer.lockCanvas(), bounds, this.filterPiecesInRect(bounds, false), 5);
        }
    }

    /**
     * Besides the board, clears and redraws both stack frames, then selects the frame that was
     * showing again.
     */
    public final void refreshAll(Context ctx) {
        this.redraw(ctx);
        int targetFrame = this.stickLayer.getFrameIndex();
        this.stickLayer.setFrameIndex(0);
        this.stickLayer.clear();
        this.config.drawPieces(this.image, this.stickLayer.lockCanvas(), this.pieceSets, 2);
        this.stickLayer.setFrameIndex(1);
        this.stickLayer.clear();
        this.config.drawPieces(this.image, this.stickLayer.lockCanvas(), this.pieceSets, 2 | 256);
        this.stickLayer.setFrameIndex(targetFrame);
    }

    /**
     * Moves every set on the current stack frame back to the board. Each is shifted a quarter of
     * the workspace along one axis (y when the stack is flipped, x otherwise), and centers are
     * clamped to one fifth to four fifths of the workspace. In a 1000-wide workspace, a center x
     * of 100 becomes 350, inside [200, 800].
     */
    public final void scatterPieces(PieceStack stack) {
        float offsetX = 0.0f;
        float offsetY = 0.0f;
        int size = this.pieceSets.size();
        int workspaceW = this.config.setting.workspaceWidth;
        int workspaceH = this.config.setting.workspaceHeight;
        float maxX = (float)workspaceW * 0.8f;
        float maxY = (float)workspaceH * 0.8f;
        if(stack.isFlipped()) {
            offsetX = 0.0f;
            // Integer division happens before the result becomes a float.
            offsetY = workspaceH / 4;
        } else {
            offsetY = 0.0f;
            offsetX = workspaceW / 4;
        }
        int currentFrame = stack.getCurrentIndex()==0 ? 0 : 256;
        for(int i=0; i<size; ++i) {
            PieceSet p = this.pieceSets.get(i);
            // Skips sets not on the stack, and stack sets on the other frame.
            if(((p.pieceCount & 2)==0 && (p.pieceCount & 0x40)==0) || (p.pieceCount & 0xF00)!=currentFrame) continue;
            p.pieceCount = 1;
            p.centerX += offsetX;
            p.centerY += offsetY;
            if (p.centerX < (float)(workspaceW / 5)) {
                p.centerX = workspaceW / 5;
            } else if(p.centerX > maxX) {
                p.centerX = maxX;
            }
            if(p.centerY < (float)(workspaceH / 5)) {
                p.centerY = workspaceH / 5;
            } else if(p.centerY > maxY) {
                p.centerY = maxY;
            }
        }
        this.pieceLayer.drawBitmap(this.canvasBitmap, 0, 0);
        this.config.drawPieces(this.image, this.pieceLayer.lockCanvas(), this.pieceSets, 5);
        this.stickLayer.clear();
    }

    public final void arrangeUnplaced(PieceStack activeStack, int column, int row) {
        // State 1 selects the unselected board sets.
        this.arrangePieces(activeStack, column, row, 1);
    }

    public final void startSnapDrag(float deltaX, float deltaY, SelectionOverlay overlay, PieceStack stack) {
        // Filter 2 keeps only sets for which containsColumnOrRow does not hold.
        this.startDrag(deltaX, deltaY, overlay, stack, 2);
    }

    /**
     * Finds the topmost movable set under (x, y), scanning from the end down to lockedCount.
     * Padded bounds are checked first, then each piece's hit box of half a piece plus touchMargin.
     * On a hit the set goes to the end in state 8 and becomes activeIndex, and it is drawn centred
     * in the selection layer. The area it left is then repainted.
     */
    public final void pickPieceAt(float x, float y, PieceStack stack) {
        Rect stackRect = null;
        int foundIndex = -1;
        this.activeIndex = -1;
        this.selectionBounds = null;
        stackRect = stack.getRectCopy();
        int state = 0;
        boolean stackActive = stack.containsPoint(x, y);
        if(stackActive) {
            state = stack.getCurrentIndex()==0 ? 2 : 2 | 256;
            // Stack sets store stack-local centers, so the touch point is shifted the same way.
            x -= (float)stackRect.left;
            y -= (float)stackRect.top;
        }
        for(int i=0; i<2 && foundIndex<0; ++i) {
            int j=this.pieceSets.size()-1;
            while(j>=this.lockedCount) {
                PieceSet p = this.pieceSets.get(j);
                boolean stickConditionMet = true;
                if(stackActive) {
                    int currentFrame = stack.getCurrentIndex()==0 ? 0 : 256;
                    stickConditionMet = (p.pieceCount & 2)!=0 || (p.pieceCount & 0x40)!=0;
                    int frameBits = p.pieceCount & 0xF00;
                    stickConditionMet = stickConditionMet && frameBits==currentFrame;
                } else if((p.pieceCount & 2)!=0) {
                    stickConditionMet = false;
                }
                boolean found = false;
                if(stickConditionMet && p.expandedBounds(this.config.setting.marginX, this.config.setting.marginY).contains(x, y)) {
                    // The touch is turned into the set's unrotated frame, with piece width and
                    // height swapped at 90 and 270 degrees. At rotation 0 with pieceWidth 100 and
                    // touchMargin 10, a piece is hit when abs(relX - offsetX) < 60.
                    float relX = x - p.centerX;
                    float relY = y - p.centerY;
                    float modifier_x = this.config.setting.touchMargin;
                    float modifier_y = this.config.setting.touchMargin;
                    if(p.rotation==0) {
                        relX = x - p.centerX;
                        relY = y - p.centerY;
                        modifier_x += (float)(this.config.setting.pieceWidth / 2);
                        modifier_y += (float)(this.config.setting.pieceHeight / 2);
                    } else if(p.rotation==90) {
                        relX = y - p.centerY;
                        relY = p.centerX - x;
                        modifier_x += (float)(this.config.setting.pieceHeight / 2);
                        modifier_y += (float)(this.config.setting.pieceWidth / 2);
                    } else if(p.rotation==180) {
                        relX = p.centerX - x;
                        relY = p.centerY - y;
                        modifier_x += (float)(this.config.setting.pieceWidth / 2);
                        modifier_y += (float)(this.config.setting.pieceHeight / 2);
                    } else if(p.rotation==270) {
                        relX = p.centerY - y;
                        relY = x - p.centerX;
                        modifier_x += (float)(this.config.setting.pieceHeight / 2);
                        modifier_y += (float)(this.config.setting.pieceWidth / 2);
                    }
                    Iterator<PieceData> iterator = p.pieces.iterator();
                    while(iterator.hasNext()) {
                        PieceData data = iterator.next();
                        if(!(Math.abs(relX - data.offsetX) < modifier_x) || !(Math.abs(relY-data.offsetY)<modifier_y)) continue;
                        found = true;
                        break;
                    }
                }
                if(found) {
                    foundIndex = j;
                    // Center minus touch, so touch plus this offset keeps giving the set's center
                    // for the rest of the drag.
                    this.dragOffsetX = p.centerX - x;
                    this.dragOffsetY = p.centerY - y;
                    break;
                }
                --j;
            }
        }
        if(foundIndex>=0) {
            // Moved to the end so that it draws above all other sets; activeIndex then points at
            // the last slot.
            PieceSet p = this.pieceSets.get(foundIndex);
            this.pieceSets.remove(foundIndex);
            p.pieceCount = 8;
            this.pieceSets.add(p);
            this.activeIndex = this.pieceSets.size() - 1;
            p = this.pieceSets.get(this.activeIndex);
            this.selectionBounds = p.expandedBounds(this.viewWidth, this.viewHeight);
            if(this.selectionLayer!=null) {
                this.selectionLayer.clear();
            }
            RectF bounds = p.expandedBounds(this.viewWidth, this.viewHeight);
            // Workspace size, used to centre the set's bounds in the selection layer and to draw
            // it at the workspace center.
            float centerX = this.config.setting.workspaceWidth;
            float centerY = this.config.setting.workspaceHeight;
            bounds.offsetTo((centerX-bounds.width())/2.0f, (centerY-bounds.height())/2.0f);
            this.config.drawPiece(this.image, this.selectionLayer.lockCanvas(), centerX/2.0f, centerY/2.0f, bounds, p);
            this.selectionLayer.setVisible(true);
            RectF selBounds = p.expandedBounds(this.viewWidth, this.viewHeight);
            if(stackActive) {
                this.config.drawPieceLayer(this.image, null, this.stickLayer.lockCanvas(), selBounds, this.filterPiecesInRect(selBounds, true), state);
            } else {
                this.config.drawPieceLayer(this.image, this.canvasBitmap, this.pieceLayer.lockCanvas(), selBounds, this.filterPiecesInRect(selBounds, false), 5);
            }
        }
    }

    public final boolean isDragging() {
        return this.isDragging;
    }

    /**
     * Rebuilds selectionBounds as the union of the padded bounds of sets in state 8; with none it
     * stays inverted.
     */
    public final void recalculateBounds() {
        this.selectionBounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, Float.MIN_VALUE, Float.MIN_VALUE);
        for(PieceSet p : this.pieceSets) {
            if(p.pieceCount!=8) continue;
            RectF bounds = p.expandedBounds(this.viewWidth, this.viewHeight);
            if(bounds.left < this.selectionBounds.left) {
                this.selectionBounds.left = bounds.left;
            }
            if(bounds.right > this.selectionBounds.right) {
                this.selectionBounds.right = bounds.right;
            }
            if(bounds.top < this.selectionBounds.top) {
                this.selectionBounds.top = bounds.top;
            }
            if(bounds.bottom <= this.selectionBounds.bottom) continue;
            this.selectionBounds.bottom = bounds.bottom;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Turns the picked set a further 90 degrees, wrapping 270 to 0. selectionBounds is refreshed
     * because the bounds change with the turn.
     */
    public final void rotateSelected() {
        if(this.activeIndex < 0) {
            return;
        }
        PieceSet p = this.pieceSets.get(this.activeIndex);
        p.rotation = (p.rotation+90)%360;
        this.selectionBounds = p.expandedBounds(this.viewWidth, this.viewHeight);
    }

    public final boolean hasSelection() {
        return this.activeIndex >= 0;
    }

    /**
     * True when every set is fixed, and also for an empty list while lockedCount is 0.
     */
    public final boolean isComplete() {
        return this.pieceSets.size()==this.lockedCount;
    }

    /**
     * The drag offset measured from the workspace's horizontal center instead of its left edge.
     */
    public final float getCenterOffsetX() {
        return this.dragOffsetX -(float)this.config.setting.workspaceWidth/2.0f;
    }

    public final float getCenterOffsetY() {
        return this.dragOffsetY -(float)this.config.setting.workspaceHeight/2.0f;
    }

    public final float getDragOffsetX() {
        return this.dragOffsetX;
    }

    public final float getDragOffsetY() {
        return this.dragOffsetY;
    }

    /**
     * Rounds each edge up, so 10.2 becomes 11. It returns null when nothing is selected.
     */
    public final Rect getSelectionRect() {
        return this.selectionBounds == null ? null : new Rect((int)FloatMath.ceil(this.selectionBounds.left), (int)FloatMath.ceil(this.selectionBounds.top), (int)FloatMath.ceil(this.selectionBounds.right), (int)FloatMath.ceil(this.selectionBounds.bottom));
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Only the piece sets are written; everything else is rebuilt by initialize.
        dest.writeParcelableArray(this.pieceSets.toArray(new PieceSet[0]), 0);
    }

    /**
     * Leaves pieceSets null until initialize is called with isNew true.
     */
    public NewPuzzleOperator() {
        this.activeIndex = -1;
        this.selectionBounds = null;
        this.isDragging = false;
    }

    /**
     * Restores only pieceSets; initialize with isNew false must follow before any other call.
     */
    public NewPuzzleOperator(Parcel src) {
        Parcelable[] pArray = src.readParcelableArray(PieceSet.class.getClassLoader());
        this.pieceSets = new ArrayList<PieceSet>();
        for(Parcelable pa : pArray) {
            this.pieceSets.add((PieceSet)pa);
        }
    }
}
