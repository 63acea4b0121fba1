/*
 * Stand-in for the Crouton Style under its old package name de.keyboardsurfer.widget.crouton, which
 * no registry serves. Each constant wraps the same constant of the served Crouton 1.8.5
 * (de.keyboardsurfer.android.widget.crouton.Style).
 */
package de.keyboardsurfer.widget.crouton;

public class Style {

	public static final Style ALERT = new Style(de.keyboardsurfer.android.widget.crouton.Style.ALERT);
	public static final Style CONFIRM = new Style(de.keyboardsurfer.android.widget.crouton.Style.CONFIRM);
	public static final Style INFO = new Style(de.keyboardsurfer.android.widget.crouton.Style.INFO);

	final de.keyboardsurfer.android.widget.crouton.Style style;

	private Style(de.keyboardsurfer.android.widget.crouton.Style style) {
		this.style = style;
	}
}
