/*
 * An AWT canvas that decodes an image from a classpath resource or from raw bytes, blocks until it
 * is fully loaded, paints it at the top-left corner and can re-encode it as JPEG. The name and id
 * properties feed init(): name is the resource path and id is the MediaTracker ID, so setName must
 * be called before the no-argument init.
 */
package com.valnomex.esigna.desktop.gui.swing.api;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javax.imageio.ImageIO;

public class ImageCanvas extends Canvas implements Serializable
{

    private Image image;
    private String name;

    // propiedades
    private int id;

    /**
     * Errors are printed, not thrown. If the resource is missing, the previous image is kept,
     * which is null on a new canvas. The path is resolved against this class's package unless it
     * starts with '/'.
     */
    public void init()
    {
        InputStream is = null;
        byte[] imagen = null;
        try
        {
            MediaTracker media = new MediaTracker( this );
            is = ImageCanvas.class.getResourceAsStream( this.name );
            if( is != null )
            {
                imagen = getBytesFromInputStream( is );
                this.image = Toolkit.getDefaultToolkit().createImage( imagen );
                media.addImage( this.image, this.id );
                // Waiting here makes the width and height known, which convertImageToByteArray
                // needs; before loading completes, getWidth(null) returns -1.
                media.waitForID( this.id );
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            if( is != null )
            {
                try
                {
                    is.close();
                }
                catch( IOException e )
                {
                    e.printStackTrace();
                }
            }
            is = null;
            imagen = null;
        }
    }

    public void init(byte[] byteImage)
    {
        try
        {
            MediaTracker media = new MediaTracker( this );
            this.image = Toolkit.getDefaultToolkit().createImage( byteImage );
            media.addImage( this.image, this.id );
            media.waitForID( this.id );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void paint(Graphics g)
    {
        g.drawImage( this.image, 0, 0, this );
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1. If an IOException occurs, the
     * bytes gathered so far are returned.
     */
    private byte[] getBytesFromInputStream(InputStream is)
    {
        ByteArrayOutputStream buffer = null;
        try
        {
            buffer = new ByteArrayOutputStream();
            byte[] data = new byte[1024];
            int nRead;
            while( (nRead = is.read( data, 0, data.length )) != -1 )
            {
                buffer.write( data, 0, nRead );
            }
            buffer.flush();
        }
        catch( IOException ex )
        {
            ex.printStackTrace();
        }
        return buffer.toByteArray();
    }

    public byte[] convertImageToByteArray()
    {
        byte[] res = null;
        BufferedImage bufferedImage = null;
        Graphics2D g2d = null;
        ByteArrayOutputStream bos = null;

        try
        {
            // The image is drawn onto an opaque RGB buffer of its own size, since JPEG has no
            // alpha, and transparent areas come out black because the new buffer starts at zero.
            // The result is null if the image is null, not yet sized, or no JPEG writer is found.
            bufferedImage = new BufferedImage( this.image.getWidth( null ), this.image.getHeight( null ), BufferedImage.TYPE_INT_RGB );
            g2d = bufferedImage.createGraphics();
            g2d.drawImage( this.image, null, null );
            bos = new ByteArrayOutputStream();
            if( ImageIO.write( bufferedImage, "jpg", bos ) )
            {
                res = bos.toByteArray();
            }
        }
        catch( Exception ex )
        {
            ex.printStackTrace();
        }
        finally
        {
            bufferedImage = null;
            g2d = null;
        }

        return res;
    }

    public int getId()
    {
        return this.id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public Image getImage()
    {
        return this.image;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public String getName()
    {
        return this.name;
    }
}
