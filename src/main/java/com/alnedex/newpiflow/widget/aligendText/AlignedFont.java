/*
 * Holds one wrapped line of text with its drawing start x and baseline y. The fields are set only
 * in the constructor and are read through getters.
 */
package com.alnedex.newpiflow.widget.aligendText;

/**
 * 折行后的一行文字：内容和绘制起点(基线)。scaleX是撑满行宽的拉伸系数，ItemView按原宽绘制，不使用它
 */
public class AlignedFont {
	private String fontStr;
	private float posx;
	private float posy;

	public AlignedFont(String fontStr, float posx, float posy, float scaleX) {
		this.fontStr = fontStr;
		this.posx = posx;
		this.posy = posy;
	}

	public String getFontStr() {
		return fontStr;
	}

	public float getPosx() {
		return posx;
	}

	public float getPosy() {
		return posy;
	}
}
