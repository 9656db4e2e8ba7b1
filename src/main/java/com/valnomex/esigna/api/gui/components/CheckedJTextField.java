package com.valnomex.esigna.api.gui.components;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * Text Field to control the max size of input of characters
 *
 */
@SuppressWarnings("serial")
public class CheckedJTextField extends JTextField
{
   public CheckedJTextField(int cols)
   {
      super(cols);
   }

   @Override
   protected Document createDefaultModel()
   {
      return new Documento(getColumns());
   }

   static class Documento extends PlainDocument
   {
      // Variable que almacena en maximo de caracteres
      private int cols;

      public Documento(int cols)
      {
         this.cols = cols;
      }

      @Override
      public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException
      {
         // Sin texto no se inserta nada
         if (text == null)
         {
            return;
         }

         // Si la longitud de los caracteres es superior al maximo que deseamos tener
         // se recorta el texto
         if (((getLength()) + text.length()) > cols) {
            // Espacio restante en el campo; si no queda no se inserta nada
            int tam = cols - getLength();
            if (tam > 0)
            {
               // Se inserta solo la parte del texto que cabe
               text = text.substring(0, tam);
               super.insertString(offs, text, attributes);
            }
         } else {
            // En caso contrario no hay problema se agrega el texto al campo
            super.insertString(offs, text, attributes);
         }
      }
   }
}
