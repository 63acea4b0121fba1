/*
 * Stand-in for the Crouton class under its old package name de.keyboardsurfer.widget.crouton, which
 * no registry serves. It hands on to the served Crouton 1.8.5
 * (de.keyboardsurfer.android.widget.crouton.Crouton).
 */
package de.keyboardsurfer.widget.crouton;

import android.app.Activity;

public class Crouton {

	private final de.keyboardsurfer.android.widget.crouton.Crouton crouton;

	private Crouton(de.keyboardsurfer.android.widget.crouton.Crouton crouton) {
		this.crouton = crouton;
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style) {
		return new Crouton(de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, text, style.style));
	}

	public static Crouton makeText(Activity activity, int textResourceId, Style style) {
		return new Crouton(de.keyboardsurfer.android.widget.crouton.Crouton.makeText(activity, textResourceId, style.style));
	}

	public void show() {
		crouton.show();
	}
}
