/*
 * Builds TextFont objects backed by Android Typeface from FontDescriptor values. A cached .ttf
 * file named after the font is preferred, with a lookup by family name as fallback. Callers share
 * one lazily created factory instance. The Object overload adapts the base class's generic
 * signature to the typed method.
 */
package com.torrazo.unipaas.gui.low;

import android.graphics.Typeface;
import com.prirara.java.elemnts.TextFont;
import com.torrazo.richclient.cache.CacheReader;
import com.torrazo.richclient.util.FileUtils;
import com.torrazo.unipaas.env.FontDescriptor;

public class TypefaceFactory extends BaseFontFactory
{
	/**
	 * Created on first use by getInstance; the private constructor leaves that as the only way to
	 * get an instance.
	 */
	private static TypefaceFactory m_instance;		
    
	private TypefaceFactory()
	{		
	}

	/*
	* Translate font style to Paint font style
	* */
	public static int toTypefaceStyle(int fontStyle)
	{
		// Only bits 1 and 2 of fontStyle are read: 3 gives BOLD | ITALIC, while 4 gives NORMAL
		// because other bits are ignored.
		int paintStyle = Typeface.NORMAL;

		if ((fontStyle & 1) != 0)
		{
			paintStyle |= Typeface.BOLD;
		}
		if ((fontStyle & 2) != 0)
		{
			paintStyle |= Typeface.ITALIC;
		}

		return paintStyle;
	}

	public static TypefaceFactory getInstance()
	{
		if (m_instance == null)
		{
		    synchronized (TypefaceFactory.class) { // double-checked locking
		        if (m_instance == null)
		            m_instance = new TypefaceFactory();
		    }
		}
		return m_instance;
	}

    protected TextFont createFont(FontDescriptor fontDescriptor)
    {
    	TextFont textFont = null;    	
    	Typeface face = null;

        // A font index of 0 skips creation, and the method returns null.
        if (fontDescriptor.getFontIndex() != 0)
        {                    
        	try
        	{            		
        		// Look for a cached font file named after the font
        		String font = CacheReader.getFilePath(fontDescriptor.getName().toLowerCase() + ".ttf");  
        		   
        		if(FileUtils.fileExists(font))
        		{    				      				
        			face = Typeface.create(Typeface.createFromFile(font), toTypefaceStyle(fontDescriptor.style));
        		}
        			          			
        		if (face == null)
        			face = Typeface.create(fontDescriptor.getName(), toTypefaceStyle(fontDescriptor.style));        		
        	}
        	catch (Exception e)
        	{    			
        		if (face == null)
        			face = Typeface.create(fontDescriptor.getName(), toTypefaceStyle(fontDescriptor.style));
        	}
        	finally
        	{
        		// Repeats the name lookup, so a face is still attempted if the lookup in the catch
        		// threw.
        		if (face == null)
        			face = Typeface.create(fontDescriptor.getName(), toTypefaceStyle(fontDescriptor.style));
        	}
        	
            textFont = new TextFont();
            textFont.setTypeface(face);
            
            // Set underline attribute
            textFont.setUnderline(fontDescriptor.isUnderline());
            
            // Converts points to pixels at the vertical DPI: size 12 at 144 dpi gives 12 * 144 /
            // 72 = 24.
            textFont.setSize((int)(fontDescriptor.size * GuiUtils.getDpiY() / 72));
        }

        return textFont;
    }

	/**
	 * Casts to FontDescriptor, so any other argument type throws ClassCastException.
	 */
	@Override
	protected Object createFont(Object fontDescriptor) 
	{	
		return (Object) createFont((FontDescriptor)fontDescriptor);
	}
}
