/*
 * Multi-purpose holder of five untyped slots whose meaning depends on kind, a tag each constructor
 * sets. Uses include a service-file lookup (kind 4), an XML element's name and attributes (6), a
 * parser frame (5), a provider chain built from a Context (13) and crash-event parts (14). The
 * build methods cast the slots to the fields of an Event, ExceptionRecord, Frame, ClientConfig or
 * SurfaceOutputConfig. Most of them first throw IllegalStateException naming the required slots
 * still null. For the camera path, third holds an image reader Resource and second a pending value
 * cleared after use.
 */
package app.camera2;

import android.accounts.Account;
import android.content.Context;

import appcontext.ContextFactory;

import app.camera.CameraHelpers;
import checks.IndexedFactory;

import client.ClientConfig;

import collection.CompactSet;

import crashreport.Event;
import crashreport.EventApp;
import crashreport.EventDevice;
import crashreport.EventLog;
import crashreport.ExceptionData;
import crashreport.ExceptionRecord;
import crashreport.Frame;
import crashreport.FrameList;

import decoding.AttributeDecoder;

import discovery.ResourceFinder;

import factory.DefaultFactory;

import holders.MultiTypeHolder;

import imaging.DynamicRange;
import imaging.Resource;

import inject.CachingProvider;
import inject.ValueProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import loaders.ContextResourceFinder;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.helpers.AttributesImpl;

import parts.Part;
import parts.Root;

import signin.SignInConfig;

import surface.DeferrableSurface;
import surface.SurfaceOutputConfig;

import threads.ThreadChecks;

import xmlparse.ElementState;
import xmlparse.ParserState;

import xmltree.ElementNode;

public final class ResultBuilder {
	
	/**
	 * Chosen by the constructor. Only toString branches on it here; the build methods never check
	 * it, so callers must pair each builder with the right build method.
	 */
	public int kind;
	
	public Object fifth;
	public Object second;
	public Object third;
	public Object fourth;
	public Object first;

    public ResultBuilder(int kind, int ignored) {
        this.kind = kind;
    }

    /**
     * Copies every Event field into the slots so buildImageEdgeInfo can rebuild an equal Event
     * after slots are changed.
     */
    public ResultBuilder(Event event, int ignored) {
        this.kind = 14;
        this.first = event.timestamp;
        this.second = event.type;
        this.third = event.app;
        this.fourth = event.device;
        this.fifth = event.log;
    }

    /**
     * Prepares a service lookup: second receives whatever findResources returns for the service
     * file named after the class, and fourth starts as an empty Vector.
     */
    public ResultBuilder(Class first) {
        this.kind = 4;
        this.third = null;
        this.fourth = new Vector();
        try {
            this.fifth = new ContextResourceFinder();
        } catch (NoSuchMethodError e) {
            // ContextResourceFinder is constructed inside try so that a NoSuchMethodError falls
            // back to a plain ResourceFinder.
            this.fifth = new ResourceFinder(null);
        }
        this.first = first;
        // Example: for a class named a.B the resource path is META-INF/services/a.B.
        final String s = "META-INF/services/".concat(first.getName());
        this.second = ((ResourceFinder)this.fifth).findResources(s);
    }

    /**
     * Builds a provider chain in dependency order. The cached default provider and the
     * ContextFactory come first, because the MultiTypeHolder takes both. The IndexedFactory then
     * wraps the cached holder. Reordering would pass unset slots.
     */
    public ResultBuilder(Context context) {
        this.kind = 13;
        this.first = this;
        this.second = new ContextFactory(context);
        ValueProvider defaultProvider = (ValueProvider) (this.third = CachingProvider.of(DefaultFactory.INSTANCE));
        ValueProvider contextProvider = (ValueProvider) this.second;
        ValueProvider holderProvider = (ValueProvider) (this.fourth =
                CachingProvider.of(new MultiTypeHolder(8, contextProvider, defaultProvider)));
        this.fifth = CachingProvider.of(new IndexedFactory(holderProvider, 17));
    }

    public ResultBuilder(Root first, Part second, Part third, Part fourth, Part fifth) {
        this.kind = 3;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    public ResultBuilder() {
        this.kind = 6;
        setAttributes("", "", "", null, null);
    }

    /**
     * Kinds 1, 7, 8 and 14–19 leave every slot null, kind 9 presets fifth to SignInConfig.DEFAULT,
     * and every other kind starts first as an empty HashSet.
     */
    public ResultBuilder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1:
            case 7:
            case 8:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                return;
            case 9:
                this.fifth = SignInConfig.DEFAULT;
                return;
            default:
                this.first = new HashSet();
                this.second = null;
                return;
        }
    }

    public ResultBuilder(String s, String s2, String s3, AttributesImpl attributes) {
        this.kind = 6;
        setAttributes(s, s2, s3, attributes, null);
    }

    public ResultBuilder(Event event) {
        this(event, 0);
    }
	
    public ResultBuilder(final ParserState fifth, final ElementState first, final Locator second, final String third, final ResultBuilder object) {
        this.kind = 5;
        this.fifth = fifth;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = object;
    }
    
    /**
     * Parses a service file into class names. Spaces and tabs are dropped, a name ends at a line
     * break, a '#' or end of input, and text after '#' is ignored up to the line end. Example:
     * "a.B # c\n" yields only "a.B". Returns null if opening or reading fails.
     */
    public static Enumeration readServiceNames(final URL url) {
        // The stream is closed on every path, whether the names are read or a read fails.
        try (InputStream inputStream = url.openStream()) {
            BufferedReader bufferedReader = null;
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            }
            catch (UnsupportedEncodingException ex) {
                // Falls back to the alternate charset name if the first is rejected.
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF8"));
            }
            
            final Vector<String> vector = new Vector<String>();
            final StringBuffer sb = new StringBuffer();
            int n = 0;
            while (true) {
                final int read = bufferedReader.read();
                if (read < 0) {
                    break;
                }
                final char c = (char)read;
                // n: 0 = between names, 1 = inside a name, 2 = inside a comment
                if (c == '\n' || c == '\r') {
                    n = 0;
                }
                else if (c == '#') {
                    n = 2;
                }
                else if (c != ' ' && c != '\t' && n != 2) {
                    sb.append(c);
                    n = 1;
                }
                // A finished name is emitted once state leaves 1 (line break or '#') while text is
                // buffered. A space keeps state 1, so "a b" becomes "ab".
                if (sb.length() == 0 || n == 1) {
                    continue;
                }
                vector.addElement(sb.toString());
                sb.setLength(0);
            }
            
            // Flushes a name at end of input that had no trailing line break.
            if (sb.length() != 0) {
                vector.addElement(sb.toString());
            }
            
            return vector.elements();
            
        }
        catch (IOException ex) {}
       	return null;
    }
    
    public boolean hasAttribute(final String s) {
        // Reads fourth as the Attributes stored by setAttributes; getIndex returns -1 when the
        // name is absent.
        return ((Attributes)this.fourth).getIndex("", s) != -1;
    }
    
      
    public String getAttributeValue(final String s, final String s2) {
        return ((Attributes)this.fourth).getValue(s, s2);
    }
    
    /**
     * Returns null for an absent attribute instead of passing it to the decoder.
     */
    public String getDecodedAttribute(final String s) {
        final String attributeValue = this.getAttributeValue("", s);
        if (attributeValue == null) {
            return null;
        }
        return AttributeDecoder.DEFAULT.decode(attributeValue);
    }
    
    /**
     * Requires first (timestamp), second (type), third (app) and fourth (device); fifth (log) is
     * optional and may be null.
     */
    public Event buildImageEdgeInfo() {
        String string2 = "";
        if (this.first == null) {
            string2 = "".concat(" timestamp");
        }
        if (this.second == null) {
            string2 = string2.concat(" type");
        }
        if (this.third == null) {
            string2 = androidx.activity.result.d_2.l(string2, " app");
        }
        if (this.fourth == null) {
            string2 = androidx.activity.result.d_2.l(string2, " device");
        }
        // Builds the Event only when no missing-field name was collected; otherwise the exception
        // lists them.
        if (string2.isEmpty()) {
            return new Event((Long)this.first, (String)this.second, (EventApp)this.third, (EventDevice)this.fourth, (EventLog)this.fifth);
        }
        throw new IllegalStateException("Missing required properties:".concat(string2));
    }
    
    /**
     * Required slots are first (type), third (frames) and fifth (overflowCount); second and fourth
     * may be null.
     */
    public ExceptionRecord buildFrameInfo() {
        String string2 = "";
        if (this.first == null) {
            string2 = "".concat(" type");
        }
        if (this.third == null) {
            string2 = string2.concat(" frames");
        }
        if (this.fifth == null) {
            string2 = androidx.activity.result.d_2.l(string2, " overflowCount");
        }
        if (string2.isEmpty()) {
            return new ExceptionRecord((String)this.first, (String)this.second, (FrameList)this.third, (ExceptionData)this.fourth, (Integer)this.fifth);
        }
        throw new IllegalStateException("Missing required properties:".concat(string2));
    }
    
    /**
     * Required slots are first (pc), second (symbol), fourth (offset) and fifth (importance);
     * third may stay null.
     */
    public Frame buildSymbolInfo() {
        String string2 = "";
        if (this.first == null) {
            string2 = "".concat(" pc");
        }
        if (this.second == null) {
            string2 = string2.concat(" symbol");
        }
        if (this.fourth == null) {
            string2 = androidx.activity.result.d_2.l(string2, " offset");
        }
        if (this.fifth == null) {
            string2 = androidx.activity.result.d_2.l(string2, " importance");
        }
        if (string2.isEmpty()) {
            return new Frame((Long)this.first, (String)this.second, (String)this.third, (Long)this.fourth, (Integer)this.fifth);
        }
        throw new IllegalStateException("Missing required properties:".concat(string2));
    }
    
    /**
     * Performs no required-field check; each slot is cast as-is and may be null.
     */
    public ClientConfig buildSessionInfo() {
          return new ClientConfig((Account)this.first, (CompactSet)this.second, (String)this.third, (String)this.fourth, (SignInConfig)this.fifth);
    }
      
    /**
     * Required slots are first (surface), second (sharedSurfaces), fourth (surfaceGroupId) and
     * fifth (dynamicRange); third is optional.
     */
    public SurfaceOutputConfig buildSurfaceConfig() {
        String string2 = "";
        if (this.first == null) {
            string2 = "".concat(" surface");
        }
        if (this.second == null) {
            string2 = string2.concat(" sharedSurfaces");
        }
        if (this.fourth == null) {
            string2 = androidx.activity.result.d_2.l(string2, " surfaceGroupId");
        }
        if (this.fifth == null) {
            string2 = androidx.activity.result.d_2.l(string2, " dynamicRange");
        }
        if (string2.isEmpty()) {
            return new SurfaceOutputConfig((DeferrableSurface)this.first, (List)this.second, (String)this.third, (Integer)this.fourth, (DynamicRange)this.fifth);
        }
        throw new IllegalStateException("Missing required properties:".concat(string2));
    }

    /**
     * Returns the number of images that can still be acquired: the reader's image count minus
     * the images acquired so far.
     */
    public int getAvailableImageCount() {
        ThreadChecks.checkMainThread();
        CameraHelpers.checkState("The ImageReader is not initialized.", this.third != null);
        final Resource androidImageReaderProxy = (Resource) this.third;
        synchronized (androidImageReaderProxy.lock) {
            // Reading both values under the reader's lock keeps them consistent; e.g. 4 max images
            // with 3 acquired gives 1.
            return androidImageReaderProxy.reader.getMaxImages() - androidImageReaderProxy.acquiredCount;
        }
    }
    
    /**
     * Defines the kind-6 slot layout that hasAttribute, getAttributeValue and getDecodedAttribute
     * read from.
     */
    public void setAttributes(final String s, final String s2, final String s3, final Attributes attributes, final ElementNode node) {
        this.first = s;
        this.second = s2;
        this.third = s3;
        this.fourth = attributes;
        this.fifth = node;
    }
    
    public void throwTooManyAcquiredImages() {
        ThreadChecks.checkMainThread();
        // Fails with the given message when no image slot is free, i.e. when acquired images reach
        // the reader's maximum.
        CameraHelpers.checkState("Too many acquire images. Close image to be able to process next.", this.getAvailableImageCount() > 0);
        androidx.activity.result.d_2.z(this.second);
        // second is cleared after being handed to d_2.z, so the pending value is used at most
        // once.
        this.second = null;
        throw null;
    }

    @Override
    public String toString() {
    	// For kind 2 the result is "[]" when fifth and fourth are the same object and "["
    	// otherwise; other kinds use Object's default.
    	switch(this.kind) {
    	case 2:
    	 final StringBuilder sb = new StringBuilder("[");
    	 if(this.fifth == this.fourth) {
    	 sb.append("]");
    	 }
    	
    	final String text= sb.toString();
    	return text;
    
    	default:
    	return super.toString();
    	}
    }
}
