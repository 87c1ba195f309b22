/*
 * Holds the settings of one puzzle: the source image path, workspace and piece sizes, grid counts,
 * margins, frame, feature flags and colours. It can travel by Parcel or by default Java
 * serialization. In the Parcel path, writeToParcel and the Parcel constructor must list the same
 * fields in the same order, because Parcel values carry no names. The frame is kept as four ints
 * and exposed through getFrame and setFrame. toString lists the values for logging.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * パズルの設定値情報を保持するクラスです。
 *
 */
public class NewPuzzleSetting implements Parcelable, Serializable{
	private static final long serialVersionUID = 3901378159680753586L;
	private String appName = "jigsaroid";
	/**
	 * May be null, since writeString and readString carry a null through the parcel.
	 */
	public String filePath;//base file
	public int workspaceWidth;//workspace size
	public int workspaceHeight;//workspace size
	public int columnCount;//piece count
	public int rowCount;//piece count
	public int pieceHeight;//piece size
	public int pieceWidth;//piece size
	public int marginX;//start x
	public int marginY;//start y
	public float pieceBlankPar;//blank par of pieces
	//setting
	public int baseAlpha;
	/**
	 * The frame is kept as four primitive ints, which both default serialization and the parcel
	 * write directly. Callers use getFrame and setFrame to work with a Rect.
	 */
	private int frameLeft;
	private int frameTop;
	private int frameRight;
	private int frameBottom;
	public int fixMargin;
	public int touchMargin;
	/**
	 * Not parceled, so a parceled copy keeps 0.
	 */
	public int scatterPadding;
	public int orientation;
	public boolean isEnableRotate;
	public boolean isEnableTrayRotate;
	public boolean isUseSmallTray;
	public int trayHandleType;
	public int fullPieceWidth;
	public int fullPieceHeight;
	public int limitImageSize;
	public boolean isThumbnailVisibleDefault;
	public boolean isEnablePieceJoin;
	public boolean isEnableTrayEdgeOpen;
	public boolean isShowBaseImage;
	public boolean isShowBkStripe;
	public float thumbnailScale;
	public float pieceStrokeWidth;
	public boolean isShowPieceShadow;
	public int shadowWidth;
	public int doubleTapAction;
	public boolean isEnableMultiTouchOperation;
	public boolean isEnableZoomOperation;
	public boolean isEnablePieceGrouping;
	public int freePieceColor;//自由時枠色
	public int fixedPieceColor;//確定時枠色
	public int activePieceColor;//選択・アクティブ時枠色
	public int puzzleBackgroundColor;
	public int trayFrameColor;
	public int trayBackgroundColor;
	
	public static final Parcelable.Creator CREATOR = new NewPuzzleSettingCreator();
	
	/**
	 * Leaves numbers at 0, flags false and filePath null. The caller fills in each value.
	 */
	public NewPuzzleSetting(){}
	
	/**
	 * Reads every value in exactly the order writeToParcel writes it. A field added to or removed
	 * from only one of the two shifts every later value. scatterPadding is not read, so it stays
	 * 0.
	 */
	public NewPuzzleSetting(Parcel in){
		filePath = in.readString();
		workspaceWidth = in.readInt();
		workspaceHeight = in.readInt();
		columnCount = in.readInt();
		rowCount = in.readInt();
		pieceHeight = in.readInt();
		pieceWidth = in.readInt();
		marginX = in.readInt();
		marginY = in.readInt();
		pieceBlankPar = in.readFloat();
		baseAlpha = in.readInt();
		frameLeft = in.readInt();
		frameTop = in.readInt();
		frameRight = in.readInt();
		frameBottom = in.readInt();
		fixMargin = in.readInt();
		touchMargin = in.readInt();
		orientation = in.readInt();
		// Booleans come back through readValue as Boolean and are unboxed. This works because
		// writeToParcel always writes a non-null boxed value for them.
		isEnableRotate = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isEnableTrayRotate = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isUseSmallTray = (Boolean)in.readValue(Boolean.class.getClassLoader());
		trayHandleType = in.readInt();
		fullPieceWidth = in.readInt();
		fullPieceHeight = in.readInt();
		limitImageSize = in.readInt();
		isThumbnailVisibleDefault = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isEnablePieceJoin = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isEnableTrayEdgeOpen = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isShowBaseImage = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isShowBkStripe = (Boolean)in.readValue(Boolean.class.getClassLoader());
		// Floats use readFloat to match writeFloat. Reading them as ints would take the same 4
		// bytes but give wrong values.
		thumbnailScale = in.readFloat();
		pieceStrokeWidth = in.readFloat();
		isShowPieceShadow = (Boolean)in.readValue(Boolean.class.getClassLoader());
		shadowWidth = in.readInt();
		doubleTapAction = in.readInt();
		isEnableMultiTouchOperation = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isEnableZoomOperation = (Boolean)in.readValue(Boolean.class.getClassLoader());
		isEnablePieceGrouping = (Boolean)in.readValue(Boolean.class.getClassLoader());
		freePieceColor = in.readInt();
		fixedPieceColor = in.readInt();
		activePieceColor = in.readInt();
		puzzleBackgroundColor = in.readInt();
		trayFrameColor = in.readInt();
		trayBackgroundColor = in.readInt();
	}
	
	public Rect getFrame(){
		// Returns a new Rect on each call, so editing it does not change the setting until it is
		// passed to setFrame.
		return new Rect(frameLeft, frameTop, frameRight, frameBottom);
	}
	
	/**
	 * Copies the four edges, so later changes to rect are not seen here. A null rect throws
	 * NullPointerException.
	 */
	public void setFrame(Rect rect){
		frameLeft = rect.left;
		frameTop = rect.top;
		frameRight = rect.right;
		frameBottom = rect.bottom;
	}
	

	/**
	 * Returns 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString(){
		String result = "filePath:" + filePath + ",";
		result += "workspaceWidth:" + workspaceWidth + ",";
		result += "workspaceHeight:" + workspaceHeight + ",";
		result += "columnCount:" + columnCount + ",";
		result += "rowCount:" + rowCount + ",";
		result += "pieceHeight:" + pieceHeight+ ",";
		result += "pieceWidth:" + pieceWidth+ ",";
		result += "marginX:" + marginX+ ",";
		result += "marginY:" + marginY+ ",";
		result += "pieceBlankPar:" + pieceBlankPar+ ",";
		result += "baseAlpha:" + baseAlpha+ ",";
		result += "frameLeft:" + frameLeft+ ",";
		result += "frameTop:" + frameTop+ ",";
		result += "frameRight:" + frameRight+ ",";
		result += "frameBottom:" + frameBottom+ ",";
		result += "fixMargin:" + fixMargin+ ",";
		result += "touchMargin:" + touchMargin+ ",";
		result += "orientation:" + orientation+ ",";
		result += "isEnableRotate:" + isEnableRotate+ ",";
		result += "isEnableTrayRoate:" + isEnableTrayRotate+ ",";
		result += "isUseSmallTray:" + isUseSmallTray+ ",";
		result += "trayHandleType:" + trayHandleType+ ",";
		result += "fullPieceWidth:" + fullPieceWidth+ ",";
		result += "fullPieceHeight:" + fullPieceHeight+ ",";
		result += "limitImageSize:" + limitImageSize+ ",";
		result += "isThumbnailVisibleDefault:" + isThumbnailVisibleDefault+ ",";
		result += "isEnablePieceJoin:" + isEnablePieceJoin+ ",";
		result += "isEnableTrayEdgeOpen:" + isEnableTrayEdgeOpen+ ",";
		result += "isShowBaseImage:" + isShowBaseImage+ ",";
		result += "isShowBkStripe:" + isShowBkStripe + ",";
		result += "thumbnailScale:" + thumbnailScale+ ",";
		result += "pieceStrokeWidth:" + pieceStrokeWidth+ ",";
		result += "isShowPieceShadow:" + isShowPieceShadow+ ",";
		result += "shadowWidth:" + shadowWidth+ ",";
		result += "doubleTapAction:" + doubleTapAction+ ",";
		result += "isEnableMultiTouchOperation:" + isEnableMultiTouchOperation+ ",";
		result += "isEnableZoomOperation:" + isEnableZoomOperation+ ",";
		result += "isEnablePieceGrouping:" + isEnablePieceGrouping+ ",";
		result += "freePieceColor:" + freePieceColor+ ",";
		result += "fixedPieceColor:" + fixedPieceColor+ ",";
		result += "activePieceColor:" + activePieceColor+ ",";
		result += "puzzleBackgroundColor:" + puzzleBackgroundColor+ ",";
		result += "trayFrameColor:" + trayFrameColor+ ",";
		result += "trayBackgroundColor:" + trayBackgroundColor+ ",";
		return result;
	}

	/**
	 * Must mirror the Parcel constructor field for field: string, then ints, floats and boxed
	 * booleans in the same places.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filePath);
		dest.writeInt(workspaceWidth);
		dest.writeInt(workspaceHeight);
		dest.writeInt(columnCount);
		dest.writeInt(rowCount);
		dest.writeInt(pieceHeight);
		dest.writeInt(pieceWidth);
		dest.writeInt(marginX);
		dest.writeInt(marginY);
		dest.writeFloat(pieceBlankPar);
		dest.writeInt(baseAlpha);
		dest.writeInt(frameLeft);
		dest.writeInt(frameTop);
		dest.writeInt(frameRight);
		dest.writeInt(frameBottom);
		dest.writeInt(fixMargin);
		dest.writeInt(touchMargin);
		dest.writeInt(orientation);
		// writeValue boxes the boolean and writes a type tag ahead of it, which readValue needs to
		// rebuild the Boolean.
		dest.writeValue(isEnableRotate);
		dest.writeValue(isEnableTrayRotate);
		dest.writeValue(isUseSmallTray);
		dest.writeInt(trayHandleType);
		dest.writeInt(fullPieceWidth);
		dest.writeInt(fullPieceHeight);
		dest.writeInt(limitImageSize);
		dest.writeValue(isThumbnailVisibleDefault);
		dest.writeValue(isEnablePieceJoin);
		dest.writeValue(isEnableTrayEdgeOpen);
		dest.writeValue(isShowBaseImage);
		dest.writeValue(isShowBkStripe);
		dest.writeFloat(thumbnailScale);
		dest.writeFloat(pieceStrokeWidth);
		dest.writeValue(isShowPieceShadow);
		dest.writeInt(shadowWidth);
		dest.writeInt(doubleTapAction);
		dest.writeValue(isEnableMultiTouchOperation);
		dest.writeValue(isEnableZoomOperation);
		dest.writeValue(isEnablePieceGrouping);
		dest.writeInt(freePieceColor);
		dest.writeInt(fixedPieceColor);
		dest.writeInt(activePieceColor);
		dest.writeInt(puzzleBackgroundColor);
		dest.writeInt(trayFrameColor);
		dest.writeInt(trayBackgroundColor);
	}

}
