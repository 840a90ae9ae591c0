/*
 * Mutable wrapper around one String, set at construction and changeable through setText; null is
 * accepted.
 */
package com.renvalor.gjdj.model;

public class TextHolder {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextHolder(String text) {
        this.text = text;
    }

}
