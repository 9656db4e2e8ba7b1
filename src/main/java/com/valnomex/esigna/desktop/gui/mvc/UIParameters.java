/*
 * Holds the appearance settings handed to views and controllers: locale, colors, font, message
 * bundle name, title and a title icon given both as a string and as a URL.
 * GenericTaskManagerUINotifier reads the language and bundle name from it to load its messages,
 * and Controller.registerController hands one instance to child controllers that have none. All
 * fields may be null; nothing here sets defaults.
 */
package com.valnomex.esigna.desktop.gui.mvc;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;
import java.util.Locale;

public class UIParameters {

  protected Locale language;

  protected Color backgroundColor;

  protected Color foregroundColor;

  protected Color containerColor;

  protected Color labelColor;

  protected Color textMessageColor;

  protected Font font;

  protected String i18nBundle;

  protected String title;

  /**
   * The string form and the URL form of the icon are set separately; nothing here keeps them
   * consistent.
   */
  protected String labelTitleIcon;
  
  protected URL labelTitleIconResourceURL;


  public UIParameters() {
    super();
  }

  /**
   * A null argument leaves every field null. Otherwise the field references are copied, not the
   * objects they point to, and textMessageColor is read from the field directly because it has no
   * getter.
   */
  public UIParameters(UIParameters uiParams) {
    super();
    if (uiParams != null) {
      this.language = uiParams.getLanguage();
      this.backgroundColor = uiParams.getBackgroundColor();
      this.foregroundColor = uiParams.getForegroundColor();
      this.containerColor = uiParams.getContainerColor();
      this.labelColor = uiParams.getLabelColor();
      this.font = uiParams.getFont();
      this.i18nBundle = uiParams.getI18nBundle();
      this.title = uiParams.getTitle();
      this.textMessageColor = uiParams.textMessageColor;
      this.labelTitleIcon = uiParams.getLabelTitleIcon();
      this.labelTitleIconResourceURL = uiParams.getLabelResourceURLIcon();
    }
  }

  /**
   * textMessageColor and both title-icon fields stay null with this constructor.
   */
  public UIParameters(Locale language, Color backgroundColor, Color foregroundColor,
      Color containerColor, Color labelColor, Font font, String i18nBundle, String title) {
    super();
    this.language = language;
    this.backgroundColor = backgroundColor;
    this.foregroundColor = foregroundColor;
    this.containerColor = containerColor;
    this.labelColor = labelColor;
    this.font = font;
    this.i18nBundle = i18nBundle;
    this.title = title;
  }

  public Locale getLanguage() {
    return language;
  }

  public void setLanguage(Locale language) {
    this.language = language;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(Color backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public Color getContainerColor() {
    return containerColor;
  }

  public void setContainerColor(Color containerColor) {
    this.containerColor = containerColor;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public void setForegroundColor(Color foregroundColor) {
    this.foregroundColor = foregroundColor;
  }

  public void setFont(Font font) {
    this.font = font;
  }

  public Font getFont() {
    return font;
  }

  public String getI18nBundle() {
    return i18nBundle;
  }

  public void setI18nBundle(String i18nBundle) {
    this.i18nBundle = i18nBundle;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public void setLabelTitleIcon(String labelTitleIcon) {
    this.labelTitleIcon = labelTitleIcon;
  }

  public String getLabelTitleIcon() {
    return labelTitleIcon;
  }

  public Color getLabelColor() {
    return labelColor;
  }

  public void setLabelColor(Color labelColor) {
    this.labelColor = labelColor;
  }

  /**
   * The URL accessors use a different name from the field they expose.
   */
  public URL getLabelResourceURLIcon()
  {
    return labelTitleIconResourceURL;
  }

  public void setLabelResourceURLIcon(URL labelTitleIconResourceURL)
  {
    this.labelTitleIconResourceURL = labelTitleIconResourceURL;
  }

  
  
}
