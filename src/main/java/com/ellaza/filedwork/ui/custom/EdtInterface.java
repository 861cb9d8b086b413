/*
 * Contract for toggling a clear button and reading the field's text.
 */
package com.ellaza.filedwork.ui.custom;

  interface EdtInterface {
     void hideBtn();

     void showBtn();

     String getText();
}
