/*
 * Holds the extra settings of game 2: piece shape, sound effect on and volume, tray count and a
 * group-button flag. Parcel and Java serialization are both written by hand in the same field
 * order. readObject keeps streams usable that end after pieceShape: when reading the rest fails,
 * it falls back to defaults.
 */
package com.dalsatro.jigsaroid.puzzle2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * ゲーム２の独自設定情報保持クラス
 *
 */
public class NewPuzzleSettingEx implements Parcelable, Serializable{
	private static final long serialVersionUID = 6650026433498724146L;
	public int pieceShape;
	public boolean enableSoundEffect;
	public float soundEffectVolume;
	public int trayCount;
	public boolean enableGroupButton;
	
	public static final Parcelable.Creator CREATOR = new NewPuzzleSettingExCreator();
	
	public NewPuzzleSettingEx(){}
	
	/**
	 * Follows the order of writeToParcel. Booleans come back through readValue and are unboxed.
	 */
	public NewPuzzleSettingEx(Parcel in){
		pieceShape = in.readInt();
		enableSoundEffect = (Boolean)in.readValue(Boolean.class.getClassLoader());
		soundEffectVolume = in.readFloat();
		trayCount = in.readInt();
		enableGroupButton = (Boolean)in.readValue(Boolean.class.getClassLoader());
	}
	
	/**
	 * Reads pieceShape outside the try, so a stream without it still fails. Any exception after
	 * that point gives defaults: sound off, volume 0.5, one tray and no group button.
	 */
	private void readObject(ObjectInputStream in)throws IOException{
		pieceShape = in.readInt();
		try{
			enableSoundEffect = in.readBoolean();
			soundEffectVolume = in.readFloat();
			trayCount = in.readInt();
			enableGroupButton = in.readBoolean();
		}
		catch(Exception e){
			enableSoundEffect = false;
			soundEffectVolume = .5f;
			trayCount = 1;
			enableGroupButton = false;
		}
	}
	
	/**
	 * Writes exactly the values readObject reads, in the same order. Neither method calls the
	 * default field handling.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException{
		out.writeInt(pieceShape);
		out.writeBoolean(enableSoundEffect);
		out.writeFloat(soundEffectVolume);
		out.writeInt(trayCount);
		out.writeBoolean(enableGroupButton);
	}

	public int describeContents() {
		return 0;
	}
	
	@Override
	public String toString(){
		String result = "pieceShape:" + pieceShape;
		result = result + "enableSoundEffect:" + enableSoundEffect;
		result = result + "soundEffectVolume:" + soundEffectVolume;
		result = result + "trayCount:" + trayCount;
		result = result + "enableGroupButton:" + enableGroupButton;
		return result;
	}

	/**
	 * The order must match the Parcel constructor.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pieceShape);
		dest.writeValue(enableSoundEffect);
		dest.writeFloat(soundEffectVolume);
		dest.writeInt(trayCount);
		dest.writeValue(enableGroupButton);
	}

}
