/*
 * Shows an image in a scrollable, zoomable panel and takes it through three steps. While a picture
 * is set, the user drags a selection whose width-to-height ratio is held at the symbol's ratio;
 * the selection is then cut out with the symbol size; finally the cut image is edited by flood
 * fill, pen strokes, clean-up and thinning. The outer scroll pane holds the step and the symbol
 * size and offers the public calls. The inner DrawPanel owns the image, zoom, selection and undo
 * snapshots, and turns mouse events into actions according to the current step. Positions are kept
 * in source (image) pixels and converted to and from screen pixels through the zoom factor, and
 * changes reach registered listeners through the notify methods.
 */
package PicturePanel;

import Tools.BoolContainer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Tools zum Auswählen, Schneiden, Zeichnen und Bearbeiten von Bildern.<br>
 * 1. Schritt: Öffnen einer Zeichnung<br>
 * 2. Schritt: Auswahl des gewünschten Bereichs mit der Maus. Das Auswahlrechteck behält dabei das
 *      Seitenverhältnis der Symbolgröße bei.<br>
 * 3. Schritt: Das ausgeschnittene Symbol kann mit Floodfill, Stift, Aufräumen und Verschlanken bearbeitet werden.
 */
public class PicturePanel_2 extends JScrollPane {
  /**
   * Work steps held in step: no picture, selecting the area to cut, and editing the cut symbol.
   * The mouse handlers and the export methods switch on this value.
   */
  private static final int STEP_EMPTY = 0;
  private static final int STEP_CUT = 1;
  private static final int STEP_TRANSPARENT = 2;

  /**
   * Edge length in pixels of the square small symbol built by getSymbol and getSmallSymbol.
   */
  private int symbol_size_small = 0;

  /**
   * Mouse actions for the editing step, passed in through setMouseAction.
   */
  public static final int MOUSE_NOTHING = 0;
  public static final int MOUSE_FLOODFILL = 1;
  public static final int MOUSE_PEN = 2;

  /**
   * Target size of the cut symbol, passed to every cutImage call. format is its width divided by
   * its height, e.g. 40 x 20 gives 2.0, and is 1 until setSymbolSize runs; every selection drag is
   * held to this ratio.
   */
  private Dimension symbolSize = new Dimension(0, 0);
  private double format = 1;

  private DrawPanel drPanel;
  private JViewport viewport;
  /**
   * Starts at STEP_CUT, but the constructor's setPicture(null) sets it to STEP_EMPTY at once.
   */
  private int step = STEP_CUT;
  /**
   * Guarded by this object's monitor; the notify methods copy it under the same lock before
   * calling listeners.
   */
  private Vector<PicturePanelListener> panelListeners;
  private ImageTool imageTool = new ImageTool();
  /**
   * Set by setGuiModus, which also derives targetColor from it.
   */
  private int guiModus;
  /**
   * Zielfarbe für die Bildbearbeitung, abhängig vom GUI-Modus
   */
  private int targetColor;

  public PicturePanel_2() {
    panelListeners = new Vector<PicturePanelListener>();
    drPanel = new DrawPanel();
    this.setViewportView(drPanel);
    viewport = this.getViewport();
    // Runs last because the reset writes to drPanel and viewport, so both have to exist first.
    setPicture(null);
  }


  /**
   * Hinzufügen eines Listeners, wird aufgerufen, wenn sich das Auswahlrechteck oder das Bild im Zeichenpanel
   * verändert.
   */
  public synchronized void addPicturePanelListener(PicturePanelListener pPListener) {
    panelListeners.add(pPListener);
  }

  public synchronized void removePicturePanelListener(PicturePanelListener pPListener) {
    panelListeners.remove(pPListener);
  }

  /**
   * Übernehme die Abmessungen des gewünschten Symbols. Hiermit wird das Seitenverhältnis vorgegeben.
   * @param smallSize Abmessungen in Pixel, um den Bereich geeignet zu verkleinern
   */
  public void setSymbolSize(Dimension size, int smallSize) {
    // A zero height would make format a division by zero, so it is rejected; a zero width passes
    // and gives format 0.
    if (size == null) throw new NullPointerException();
    if (size.height == 0) throw new IllegalArgumentException();
    symbol_size_small = smallSize;
    symbolSize.width = size.width;
    symbolSize.height = size.height;
    format = (double) symbolSize.width / (double) symbolSize.height;
  }

  /**
   * Schneidet den ausgewählten Bereich aus und wechselt zur Bearbeitung des Symbols.
   * <B>Das Auswahlrechteck muss gesetzt sein</B>
   */
  public void cutSymbol(FindBackgroundOptions fba) {
    // cutImage receives the selection's top-left corner as negative offsets, its width and height
    // in source pixels, symbolSize and white.
    BufferedImage image = imageTool.cutImage(drPanel.picture, -drPanel.rectLeft, -drPanel.rectTop,
        drPanel.rectRight - drPanel.rectLeft, drPanel.rectBottom - drPanel.rectTop, symbolSize, Color.WHITE);
    imageTool.shadeXX(image, 0xF8F8F8);
    // Clearing the selection hides its frame and handles; in STEP_TRANSPARENT the press and drag
    // code no longer uses it.
    drPanel.mouseQuad = null;
    step = STEP_TRANSPARENT;
    // Replaces the displayed image and picks an integer zoom step that fits it into the viewport.
    drPanel.setPictureZoomed(image);
    // floodFill and reduce read these options when the user edits the cut symbol.
    drPanel.findBackOpt = fba;
  }

  /**
   * @return das verkleinerte und das Symbol in voller Größe, jeweils auf 256 Farben reduziert
   */
  public BufferedImage[] getSymbol() {
    // Still selecting: the cut is done here as in cutSymbol and displayed, but step stays
    // STEP_CUT. The cut uses the current selection edges.
    if (step == STEP_CUT) {
      BufferedImage image = imageTool.cutImage(drPanel.picture, -drPanel.rectLeft, -drPanel.rectTop,
          drPanel.rectRight - drPanel.rectLeft, drPanel.rectBottom - drPanel.rectTop, symbolSize, Color.WHITE);
      imageTool.shadeXX(image, 0xF8F8F8);
      drPanel.mouseQuad = null;
      drPanel.setPictureZoomed(image);
    }
    // Full-size result: the current image run through median cut with 256 as the colour count.
    MedianCut medianCut = new MedianCut(drPanel.picture.getRGB(0, 0, drPanel.picture.getWidth(), drPanel.picture.getHeight(), null, 0, drPanel.picture.getWidth()), drPanel.picture.getWidth(), drPanel.picture.getHeight());
    BufferedImage im1 = medianCut.convert(256);

    // Small result: the whole image passed to cutImage with a square of symbol_size_small, then
    // sharpened over four neighbours with 1.2 before its own median cut.
    BufferedImage im2 = imageTool.cutImage(drPanel.picture, new Rectangle(0, 0, drPanel.picture.getWidth(), drPanel.picture.getHeight()), new Dimension(symbol_size_small, symbol_size_small), Color.WHITE);
    medianCut = new MedianCut(imageTool.sharpen4Neighbour(im2, 1.2f).getRGB(0, 0, im2.getWidth(), im2.getHeight(), null, 0, im2.getWidth()), im2.getWidth(), im2.getHeight());
    BufferedImage im0 = medianCut.convert(256);

    // Index 0 holds the small symbol, index 1 the full-size one.
    return new BufferedImage[]{im0, im1};
  }

  /**
   * @return ein 256 Farben Bild für eine Vorschau des Symbols
   */
  public BufferedImage getPreview() {
    // Unlike getSymbol this never replaces the displayed image; in STEP_CUT the cut exists only in
    // the returned result.
    BufferedImage image = drPanel.picture;
    if (step == STEP_CUT) {
      image = imageTool.cutImage(drPanel.picture, -drPanel.rectLeft, -drPanel.rectTop,
          drPanel.rectRight - drPanel.rectLeft, drPanel.rectBottom - drPanel.rectTop, symbolSize, Color.WHITE);
      imageTool.shadeXX(image, 0xF8F8F8);
    }
    MedianCut medianCut = new MedianCut(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()), image.getWidth(), image.getHeight());
    return medianCut.convert(256);
  }


  /**
   * @return ein 256 Farben Bild mit der angegebenen Smallsize für die Suche
   */
  public BufferedImage getSmallSymbol() {
    BufferedImage image = null;
    switch (step) {
      case STEP_EMPTY:
        return null;
      case STEP_CUT:
        // Without a dragged selection there is nothing to cut, so null is returned as for an empty
        // panel.
        if (drPanel.mouseQuad == null) return null;
        image = imageTool.cutImage(drPanel.picture, -drPanel.rectLeft, -drPanel.rectTop,
            drPanel.rectRight - drPanel.rectLeft, drPanel.rectBottom - drPanel.rectTop, symbolSize, Color.WHITE);
        imageTool.shadeXX(image, 0xF8F8F8);
        break;
      default:
        // In STEP_TRANSPARENT the edited image is used as it stands.
        image = drPanel.picture;
    }

    // Same small-symbol pipeline as in getSymbol: square cut, four-neighbour sharpening with 1.2,
    // median cut to 256.
    BufferedImage smSymb = imageTool.cutImage(image, new Rectangle(0, 0, image.getWidth(), image.getHeight()), new Dimension(symbol_size_small, symbol_size_small), Color.WHITE);

    MedianCut medianCut = new MedianCut(imageTool.sharpen4Neighbour(smSymb, 1.2f).getRGB(0, 0, smSymb.getWidth(), smSymb.getHeight(), null, 0, smSymb.getWidth()), smSymb.getWidth(), smSymb.getHeight());
    return medianCut.convert(256);
  }


  /**
   * Setzt das Bild, aus dem ein Symbol ausgeschnitten werden soll; null leert das Panel.
   */
  public void setPicture(BufferedImage bufferedImage) {
    if (bufferedImage == null) {
      // The empty branch resets zoom to factor 1 (step 0) and shrinks the view to 0 x 0 so no
      // scroll area remains. It sets sizes directly because picture is null and setIntZoom reads
      // its size.
      drPanel.picture = bufferedImage;
      step = STEP_EMPTY;
      drPanel.dZoom = 1;
      drPanel.iZoom = 0;
      drPanel.setPreferredSize(new Dimension(0, 0));
      viewport.setViewSize(new Dimension(0, 0));
    } else {
      step = STEP_CUT;
      // A new picture starts with no selection and with the undo position back at 0.
      drPanel.mouseQuad = null;
      for (File f : drPanel.storedSteps) f.delete(); // Zwischenstände des vorigen Bildes
      drPanel.storedSteps = new Vector<File>();
      drPanel.currentStep = 0;
      drPanel.setPictureZoomed(bufferedImage);
    }
  }

  /**
   * Setzt ein bereits freigestelltes Bild zur weiteren Bearbeitung
   */
  public void setCuttedPicture(BufferedImage bufferedImage, FindBackgroundOptions fba) {
    if (bufferedImage == null) {
      drPanel.picture = bufferedImage;
      step = STEP_EMPTY;
      drPanel.dZoom = 1;
      drPanel.iZoom = 0;
      drPanel.setPreferredSize(new Dimension(0, 0));
      viewport.setViewSize(new Dimension(0, 0));
    } else {
      // transparenz bearbeiten
      for (File f : drPanel.storedSteps) f.delete(); // Zwischenstände des vorigen Bildes
      drPanel.storedSteps = new Vector<File>();
      drPanel.currentStep = 0;

      // Trims the larger side so the image matches format, anchored at the top-left corner. For
      // 300 x 100 with format 2, 100 * 2 = 200 < 300, so w becomes 200 and the right 100 columns
      // are left out.
      double w = bufferedImage.getWidth(), h = bufferedImage.getHeight();
      if (h * format > w) {
        h = w / format;
      } else if (h * format < w) {
        w = h * format;
      }
      // Cuts from the origin with the trimmed size and symbolSize, then goes straight to editing;
      // no shadeXX pass is applied here, unlike cutSymbol.
      BufferedImage image = imageTool.cutImage(bufferedImage, 0, 0, w, h, symbolSize, Color.WHITE);
      drPanel.mouseQuad = null;
      step = STEP_TRANSPARENT;
      drPanel.setPictureZoomed(image);
      drPanel.findBackOpt = fba;
    }
  }

  public void setDrawCursor(int cursor) {
    // iCursor is updated too, so DrawPanel.setCursor(int) compares against the cursor actually
    // shown.
    drPanel.setCursor(new Cursor(cursor));
    drPanel.iCursor = cursor;
  }

  public void zoomIn() {
    // The view centre is taken in source pixels before the zoom changes, so the same image point
    // stays in the middle afterwards.
    drPanel.setIntZoom(drPanel.iZoom + 1, centerViewPoint());
  }

  public void zoomOut() {
    drPanel.setIntZoom(drPanel.iZoom - 1, centerViewPoint());
  }

  private Point centerViewPoint() {
    Rectangle r = viewport.getViewRect();
    Dimension d = viewport.getViewSize();
    Point p = new Point();
    // When the view is smaller than the viewport it cannot scroll, so its own middle is used;
    // otherwise the middle of the visible rectangle is used. Example: a view 300 wide in a
    // 400-wide viewport gives x = 150.
    p.x = r.width > d.width ? d.width / 2 : r.x + r.width / 2;
    p.y = r.height > d.height ? d.height / 2 : r.y + r.height / 2;
    // Converted to source pixels so the point stays valid across the zoom change.
    return drPanel.dst2src(p);
  }


  public void undo() {
    drPanel.undo();
  }

  public void redo() {
    drPanel.redo();
  }

  /**
   * ein wenig aufräumen, nur noch im Schritt 2
   */
  public void cleanPicture() {
    // Like every edit on the image, this takes an undo snapshot first and notifies listeners
    // afterwards.
    drPanel.clean();
  }

  /**
   * durch Auffüllen des Randes das Symbol schlanker machen, nur im Schritt 2
   */
  public void reducePicture() {
    drPanel.reduce();
  }

  public void setMouseAction(int action) {
    // Takes one of the MOUSE_ constants; the handlers act only on MOUSE_FLOODFILL and MOUSE_PEN,
    // and only while editing.
    drPanel.mouseAction = action;
  }

  /**
   * Liefert Vorschlagswerte für den Floodfill, nur der Wert an Index 2 wird berechnet
   *
   * @param stop Abbruchmarke
   */
  public float[] getFloodFillSuggestion(BoolContainer stop) {
    // Returns six values with only index 2 filled, computed from the displayed image by brightness
    // comparison; stop lets the caller cancel the computation.
    return new float[]{0, 0, imageTool.getFloodFillSuggestion(drPanel.picture, FloodFillOptions.COMPARE_BRIGHTNESS, stop), 0, 0, 0};
  }


  /**
   * Scrollable view inside the scroll pane. It paints the visible part of the image at the current
   * zoom, draws the selection with its eight handlers and handles all mouse input.
   */
  private class DrawPanel extends JPanel implements Scrollable {
    private static final int DRAG_MODE_NOTHING = 0;
    private static final int DRAG_MODE_NEW = 1;
    private static final int DRAG_MODE_RESIZE_DIAGONAL = 2;
    private static final int DRAG_MODE_RESIZE_HORIZONTAL = 3;
    private static final int DRAG_MODE_RESIZE_VERTICAL = 4;
    private static final int DRAG_MODE_MOVE = 5;
    /**
     * Seitenlänge des Kästchens, das für Nord, Nordost, Ost usw. als Handler benutzt wird.
     */
    private static final int HANDLER_SIZE = 11;
    /**
     * gibt an wieviel linker oberer Punkt des Handlerchen nach oben links versetzt ist.
     */
    private static final int HANDLER_OFFSET = HANDLER_SIZE / 2;
    /**
     * The image shown and edited; setPictureZoomed, undo and redo replace it as a whole.
     */
    private BufferedImage picture = null;
    private FindBackgroundOptions findBackOpt = null;
    /**
     * Undo snapshots as temporary BMP files, with currentStep as the position in this list. While
     * currentStep is below the size, the file at currentStep matches the shown image; when it
     * equals the size, the shown image has no file yet.
     */
    private Vector<File> storedSteps = new Vector<File>();
    private int currentStep = 0;

    /**
     * dZoom is the scale factor in screen pixels per image pixel. iZoom is its integer step: n > 0
     * means n + 1, n < 0 means 1 / (1 - n), and 0 means 1.
     */
    private double dZoom = 1;
    private int iZoom = 0;
    private int dragMode = DRAG_MODE_NOTHING;
    private int mouseAction = MOUSE_NOTHING;
    /**
     * Selection in source pixels with inclusive edges, so its width is the span plus one; it is
     * null while no selection exists.
     */
    private Rectangle mouseQuad = null;
    /**
     * Exact selection edges in source pixels; the cut methods read these, and mouseQuad is rebuilt
     * from them on every drag.
     */
    private double rectTop, rectBottom, rectLeft, rectRight;
    /**
     * Mitte der festen Achse beim Ändern der Größe über einen Seitenhandler
     */
    private double dDown;
    /**
     * Punkt, an dem die Maustaste gedrückt wurde, bzw. fester Gegenpunkt beim Ändern der Größe
     */
    private Point mouseDown = null;

    /**
     * Path of the current pen stroke from press to release; it is null outside a stroke, which the
     * drag and release code checks.
     */
    private Path2D.Double mouseZug = null;

    /**
     * Cursor type currently set, so setCursor(int) can skip unchanged cursors.
     */
    private int iCursor;

    private DrawPanel() {
      this.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          picMouseClicked(e);
        }

        public void mousePressed(MouseEvent e) {
          picMousePressed(e);
        }

        public void mouseReleased(MouseEvent e) {
          picMouseReleased(e);
        }
      });

      this.addMouseMotionListener(
          new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
              picMouseDragged(e);
            }

            public void mouseMoved(MouseEvent e) {
              picMouseMoved(e);
            }
          });
      this.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
      iCursor = Cursor.CROSSHAIR_CURSOR;
      mouseQuad = null;
    }

    //==============================================================================================
    private void picMouseClicked(MouseEvent e) {
      // A click acts only while editing with flood fill chosen, and only for the left button; the
      // point is converted to source pixels first.
      switch (step) {
        case STEP_TRANSPARENT:
          switch (mouseAction) {
            case MOUSE_FLOODFILL:
              if (e.getButton() == MouseEvent.BUTTON1) {
                floodFill(dst2src(e.getPoint()));
              }
              return;
          }
      }
    }

    private void picMousePressed(MouseEvent e) {
      switch (step) {
        case STEP_CUT:
          if (e.getButton() == MouseEvent.BUTTON1) {
            // ist irgendein Handler getroffen?
            Point srcP = dst2src(e.getPoint());
            // A press starts a new selection unless it hits a handler or the inside of the
            // existing selection.
            boolean qNew = true;
            if (mouseQuad != null) {
              qNew = false;
              // Handlers are tested in screen pixels, so their size does not change with the zoom.
              // Corners are tested before edges, which decides the action where boxes overlap on a
              // small selection.
              Rectangle mQdst = getMouseQuadDst();
              if (getHandlerNorthWest(mQdst).contains(e.getPoint())) {
                // For a corner, mouseDown becomes the opposite corner. The drag then works like a
                // new selection anchored there, so the grabbed corner follows the mouse and the
                // ratio is kept.
                mouseDown = new Point(mouseQuad.x + mouseQuad.width - 1, mouseQuad.y + mouseQuad.height - 1);
                dragMode = DRAG_MODE_RESIZE_DIAGONAL;
              } else if (getHandlerNorthEast(mQdst).contains(e.getPoint())) {
                mouseDown = new Point(mouseQuad.x, mouseQuad.y + mouseQuad.height - 1);
                dragMode = DRAG_MODE_RESIZE_DIAGONAL;
              } else if (getHandlerSouthEast(mQdst).contains(e.getPoint())) {
                mouseDown = new Point(mouseQuad.x, mouseQuad.y);
                dragMode = DRAG_MODE_RESIZE_DIAGONAL;
              } else if (getHandlerSouthWest(mQdst).contains(e.getPoint())) {
                mouseDown = new Point(mouseQuad.x + mouseQuad.width - 1, mouseQuad.y);
                dragMode = DRAG_MODE_RESIZE_DIAGONAL;
              } else if (getHandlerNorth(mQdst).contains(e.getPoint())) {
                // For an edge only one coordinate of mouseDown is used, the fixed opposite edge.
                // dDown keeps the centre of the other axis so the selection grows evenly around
                // it.
                mouseDown = new Point(0, mouseQuad.y + mouseQuad.height - 1);
                dDown = (rectRight + rectLeft) / 2;
                dragMode = DRAG_MODE_RESIZE_VERTICAL;
              } else if (getHandlerEast(mQdst).contains(e.getPoint())) {
                mouseDown = new Point(mouseQuad.x, 0);
                dDown = (rectBottom + rectTop) / 2;
                dragMode = DRAG_MODE_RESIZE_HORIZONTAL;
              } else if (getHandlerSouth(mQdst).contains(e.getPoint())) {
                mouseDown = new Point(0, mouseQuad.y);
                dDown = (rectRight + rectLeft) / 2;
                dragMode = DRAG_MODE_RESIZE_VERTICAL;
              } else if (getHandlerWest(mQdst).contains(e.getPoint())) {
                mouseDown = new Point(mouseQuad.x + mouseQuad.width - 1, 0);
                dDown = (rectBottom + rectTop) / 2;
                dragMode = DRAG_MODE_RESIZE_HORIZONTAL;
              } else if (mQdst.contains(e.getPoint())) {
                // Moving keeps the last mouse position in source pixels; each drag adds the
                // difference since then.
                mouseDown = srcP;
                dragMode = DRAG_MODE_MOVE;
              } else {
                // A press outside the selection drops it and starts a fresh one.
                qNew = true;
              }
            }

            if (qNew) {
              mouseDown = srcP;
              dragMode = DRAG_MODE_NEW;
            }
          }
          break;

        case STEP_TRANSPARENT:
          switch (mouseAction) {
            case MOUSE_PEN:
              if (e.getButton() == MouseEvent.BUTTON1) {
                // The snapshot is taken before the first pixel is drawn, so one undo removes the
                // whole stroke.
                storeStep();
                mouseZug = new Path2D.Double();
                Point p = dst2src(e.getPoint());
                mouseZug.moveTo(p.x, p.y);
                Graphics2D g2 = (Graphics2D) picture.getGraphics();
                g2.setColor(Color.BLACK);
                // A single black point, so a press without dragging still marks the image.
                g2.drawLine(p.x, p.y, p.x, p.y);
                g2.dispose();
                repaint();
              }
              return;
          }
          break;
      }
    }

    /**
     * Pen strokes are drawn twice: first line1 in solid black, then line2 in white with dashes of
     * 3 shifted by 3, giving a black and white dashed line.
     */
    BasicStroke line1 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2000);
    BasicStroke line2 = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2000, new float[]{3}, 3);


    private void picMouseDragged(MouseEvent e) {
      switch (step) {
        case STEP_CUT:
          switch (dragMode) {
            case DRAG_MODE_NEW:
            case DRAG_MODE_RESIZE_DIAGONAL: {
              boolean firstMouseQ = false;
              // mouseDown is null before any press in this drag; then only a repaint happens.
              if (mouseDown != null) {
                // Remembers whether this drag creates the first selection, so cutEnabled is sent
                // only at that moment.
                firstMouseQ = mouseQuad == null;
                int x = dst2src(e.getX()), y = dst2src(e.getY());
                // When zoomed out, mouse and anchor are widened to the first and last source pixel
                // of their screen-pixel groups, so the edges fall on pixels drawn on screen.
                int l = srcMinInDstPix(Math.min(x, mouseDown.x));
                int r = srcMaxInDstPix(Math.max(x, mouseDown.x));
                int t = srcMinInDstPix(Math.min(y, mouseDown.y));
                int b = srcMaxInDstPix(Math.max(y, mouseDown.y));
                double w = r - l;
                double h = b - t;
                // The shorter side is stretched to keep format. With format 2, l = 10, r = 30, t =
                // 10, b = 40 gives w = 20 and h = 30; since 30 * 2 = 60 > 20, w becomes 60.
                if (h * format > w) {
                  w = h * format;
                } else if (h * format < w) {
                  h = w / format;
                }
                // The stretched side grows away from the anchor: dragging right or down keeps the
                // left or top edge, otherwise the right or bottom edge is kept. In the example,
                // dragged to the lower right, this gives rectLeft = 10, rectRight = 70, rectTop =
                // 10, rectBottom = 40.
                if (x >= mouseDown.x) {
                  rectLeft = l;
                  rectRight = l + w;
                } else {
                  rectRight = r;
                  rectLeft = r - w;
                }
                if (y >= mouseDown.y) {
                  rectTop = t;
                  rectBottom = t + h;
                } else {
                  rectBottom = b;
                  rectTop = b - h;
                }
                if (mouseQuad == null) mouseQuad = new Rectangle();
                mouseQuad.x = (int) rectLeft;
                mouseQuad.y = (int) rectTop;
                // Edges are inclusive, so a span of 60 becomes a width of 61.
                mouseQuad.width = (int) Math.ceil(rectRight - rectLeft) + 1;
                mouseQuad.height = (int) Math.ceil(rectBottom - rectTop) + 1;
              }
              repaint();
              if (firstMouseQ) notifyCutEnabled();
              break;
            }
            case DRAG_MODE_RESIZE_HORIZONTAL:
              if (mouseDown != null) {
                int x = dst2src(e.getX());
                rectLeft = srcMinInDstPix(Math.min(x, mouseDown.x));
                rectRight = srcMaxInDstPix(Math.max(x, mouseDown.x));
                // Half the new height is derived from the width. For example, edges 10 and 50 with
                // format 2 give h = 10, so around dDown = 25 the selection spans 15 to 35.
                double h = (rectRight - rectLeft) / 2 / format;
                rectTop = (int) (dDown - h);
                rectBottom = (int) (dDown + h);
                if (mouseQuad == null) mouseQuad = new Rectangle();
                mouseQuad.x = (int) rectLeft;
                mouseQuad.y = (int) rectTop;
                mouseQuad.width = (int) Math.ceil(rectRight - rectLeft) + 1;
                mouseQuad.height = (int) Math.ceil(rectBottom - rectTop) + 1;
                repaint();
              }
              break;
            case DRAG_MODE_RESIZE_VERTICAL:
              if (mouseDown != null) {
                int y = dst2src(e.getY());
                rectTop = srcMinInDstPix(Math.min(y, mouseDown.y));
                rectBottom = srcMaxInDstPix(Math.max(y, mouseDown.y));
                double w = (rectBottom - rectTop) / 2 * format;
                rectLeft = (int) (dDown - w);
                rectRight = (int) (dDown + w);
                if (mouseQuad == null) mouseQuad = new Rectangle();
                mouseQuad.x = (int) rectLeft;
                mouseQuad.y = (int) rectTop;
                mouseQuad.width = (int) Math.ceil(rectRight - rectLeft) + 1;
                mouseQuad.height = (int) Math.ceil(rectBottom - rectTop) + 1;
                repaint();
              }
              break;

            case DRAG_MODE_MOVE:
              Point srcP = dst2src(e.getPoint());
              // The selection moves by whole source pixels, and the exact edges move by the same
              // amount.
              int dx = srcP.x - mouseDown.x;
              int dy = srcP.y - mouseDown.y;
              mouseQuad.x += dx;
              mouseQuad.y += dy;
              rectLeft += dx;
              rectRight += dx;
              rectTop += dy;
              rectBottom += dy;
              // Advancing the reference point on each event keeps the same movement from being
              // added twice.
              mouseDown = srcP;
              repaint();
              break;
          }
          break;

        case STEP_TRANSPARENT:
          switch (mouseAction) {
            case MOUSE_PEN:
              // Only strokes begun with a left press have a path; the whole path is stroked into
              // the image again on each drag.
              if (mouseZug != null) {
                Point p = dst2src(e.getPoint());
                mouseZug.lineTo(p.x, p.y);
                Graphics2D g2 = (Graphics2D) picture.getGraphics();
                g2.setColor(Color.BLACK);
                g2.setStroke(line1);
                g2.draw(mouseZug);
                g2.setColor(Color.WHITE);
                g2.setStroke(line2);
                g2.draw(mouseZug);
                g2.dispose();
                repaint();
              }
              break;
          }
          break;
      }
    }


    private void picMouseReleased(MouseEvent e) {
      switch (step) {
        case STEP_CUT:
          if (e.getButton() == MouseEvent.BUTTON1) {
            // Every drag mode ends the same way: listeners learn of the new selection and the drag
            // state is reset. A release with no drag in progress does nothing.
            switch (dragMode) {
              case DRAG_MODE_NEW:
              case DRAG_MODE_RESIZE_DIAGONAL:
                notifySymbolChanged();
                mouseDown = null;
                dragMode = DRAG_MODE_NOTHING;
                break;

              case DRAG_MODE_RESIZE_HORIZONTAL:
              case DRAG_MODE_RESIZE_VERTICAL:
                notifySymbolChanged();
                mouseDown = null;
                dragMode = DRAG_MODE_NOTHING;
                break;

              case DRAG_MODE_MOVE:
                notifySymbolChanged();
                mouseDown = null;
                dragMode = DRAG_MODE_NOTHING;
                break;
            }
          }
          break;

        case STEP_TRANSPARENT:
          switch (mouseAction) {
            case MOUSE_PEN:
              if (mouseZug != null && e.getButton() == MouseEvent.BUTTON1) {
                Point p = dst2src(e.getPoint());
                mouseZug.lineTo(p.x, p.y);
                // Clearing the path ends the stroke, so later drags draw nothing until the next
                // press.
                mouseZug = null;
                repaint();
              }
              return;
          }
          break;
      }
    }

    //==============================================================================================

    private void picMouseMoved(MouseEvent e) {
      Point srcP = dst2src(e.getPoint());
      // Same hit order as in picMousePressed, so the cursor shows what a press at this point would
      // do; without a selection the crosshair is shown.
      if (mouseQuad != null) {
        Rectangle mQdst = getMouseQuadDst();
        if (getHandlerNorthWest(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.NW_RESIZE_CURSOR);
        } else if (getHandlerNorthEast(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.NE_RESIZE_CURSOR);
        } else if (getHandlerSouthEast(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.SE_RESIZE_CURSOR);
        } else if (getHandlerSouthWest(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.SW_RESIZE_CURSOR);
        } else if (getHandlerNorth(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.N_RESIZE_CURSOR);
        } else if (getHandlerEast(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.E_RESIZE_CURSOR);
        } else if (getHandlerSouth(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.S_RESIZE_CURSOR);
        } else if (getHandlerWest(mQdst).contains(e.getPoint())) {
          setCursor(Cursor.W_RESIZE_CURSOR);
        } else if (mQdst.contains(e.getPoint())) {
          setCursor(Cursor.MOVE_CURSOR);
        } else setCursor(Cursor.CROSSHAIR_CURSOR);
      } else setCursor(Cursor.CROSSHAIR_CURSOR);
    }

    public void setCursor(int iCursor) {
      // Creates a Cursor only when the type changes, since this runs on every mouse move.
      if (this.iCursor != iCursor) {
        super.setCursor(new Cursor(iCursor));
        this.iCursor = iCursor;
      }
    }

    /**
     * setzt die Zoomstufe und scrollt so, dass der angegebene Bildpunkt in der Mitte der Ansicht liegt
     */
    private void setIntZoom(int iZoom, Point srcCenterPoint) {
      double zoom = 1.0;
      if (iZoom > 0) {
        // Example: iZoom 2 gives factor 3, iZoom -2 gives 1/3.
        zoom = iZoom + 1;
      } else if (iZoom < 0) {
        zoom = 1 / (-iZoom + 1.0);
      }
      // A step whose scaled size would pass the int range is refused and the old zoom kept, but
      // layout and scrolling below still run.
      if (!(zoom * picture.getWidth() > Integer.MAX_VALUE || zoom * picture.getHeight() > Integer.MAX_VALUE)) {
        dZoom = zoom;
        this.iZoom = iZoom;
      }
      // Preferred size and view size both follow the zoomed image, so the scroll bars cover all of
      // it.
      Dimension dim = new Dimension((int) (dZoom * picture.getWidth()), (int) (dZoom * picture.getHeight()));
      this.setPreferredSize(dim);
      viewport.setViewSize(dim);
      // Scroll values that put the given source point in the middle of the viewport.
      int scrX = src2dst(srcCenterPoint.x) - viewport.getWidth() / 2;
      int scrY = src2dst(srcCenterPoint.y) - viewport.getHeight() / 2;
      PicturePanel_2.this.getHorizontalScrollBar().setValue(scrX);
      PicturePanel_2.this.getVerticalScrollBar().setValue(scrY);
      // One arrow step on the vertical bar moves about one image pixel when zoomed in, and at
      // least one screen pixel.
      PicturePanel_2.this.getVerticalScrollBar().setUnitIncrement(Math.max(1, (int) dZoom));
      revalidate();
    }

    /**
     * Point carrying a hue, a saturation and a value named hell, filled by its constructors.
     */
    private class HellPoint extends Point {
      public double hell = 0, saturation = 0, hue;

      public HellPoint() {
        super();
      }

      public HellPoint(Point p, double hue, double sat, double helligkeit) {
        super(p);
        this.hue = hue;
        saturation = sat;
        hell = helligkeit;
      }

      public HellPoint(int x, int y, double helligkeit) {
        super(x, y);
        hell = helligkeit;
      }
    }

    private void floodFill(Point point) {
      // Snapshot before the image changes, so the fill can be undone.
      storeStep();
      // Tolerance, mode and reference come from findBackOpt, set when the symbol was cut;
      // biggestSurvive then runs with the target colour of the GUI mode.
      imageTool.floodFill(picture, point, (float) findBackOpt.getFloodFillTol(), findBackOpt.getFloodFillMode(), findBackOpt.getFloodFillBezug());
      imageTool.biggestSurvive(picture, targetColor);
      repaint();
      notifySymbolChanged();
    }

    /**
     * ein wenig aufräumen
     */
    private void clean() {
      // Same pattern as every edit here: snapshot, change the image in place, repaint, then notify
      // listeners.
      storeStep();
      imageTool.blackToWhite(picture);
      imageTool.biggestSurvive(picture, targetColor);
      repaint();
      notifySymbolChanged();
    }

    /**
     * das Bild schlanker machen.
     */
    private void reduce() {
      storeStep();
      // The 3 and the neighbour count from findBackOpt go to eliminateFringes together with the
      // target colour.
      imageTool.eliminateFringes(picture, targetColor, 3, findBackOpt.getReduceNeighbours());
      repaint();
      notifySymbolChanged();
    }

    /**
     * Speichere den aktuellen Zustand des Bildes, das dann verändert werden wird.
     */
    private void storeStep() {
      // A new edit after undo drops the snapshots beyond the current one and deletes their files,
      // so redo is no longer possible.
      for (int i = storedSteps.size() - 1; i > currentStep; i--) {
        storedSteps.elementAt(i).delete();
        storedSteps.remove(i);
        notifyRedoDisabled();
      }

      // If the file at currentStep already holds the shown image, as after undo or redo, no file
      // is written and only the position advances. Example: two edits give files 0 and 1 with
      // currentStep 2; one undo saves file 2 and goes to 1, and the next edit removes file 2 above
      // and moves to 2 without writing.
      if (currentStep != storedSteps.size() - 1) {
        try {
          // The file holds the image before the edit, and deleteOnExit removes it when the JVM
          // exits normally. On an IO error the edit still happens without a snapshot, and
          // currentStep stays.
          File tmp = File.createTempFile(currentStep + "TCS", null);
          javax.imageio.ImageIO.write(picture, "bmp", tmp);
          tmp.deleteOnExit();
          storedSteps.add(tmp);
          currentStep = currentStep + 1;
          // Undo becomes possible with the first snapshot.
          if (currentStep == 1) notifyUndoEnabled();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      } else {
        currentStep = currentStep + 1;
        if (currentStep == 1) notifyUndoEnabled();
      }
    }

    public void undo() {
      if (currentStep > 0) {
        // The shown image has no file yet, so it is saved first; this gives redo a state to return
        // to.
        if (currentStep == storedSteps.size()) {
          try {
            File tmp = File.createTempFile(currentStep + "TCS", null);
            javax.imageio.ImageIO.write(picture, "bmp", tmp);
            tmp.deleteOnExit();
            storedSteps.add(tmp);
          } catch (IOException ex) {
            ex.printStackTrace();
          }
        }
        try {
          picture = ImageIO.read(storedSteps.elementAt(currentStep - 1));
          repaint();
          currentStep = currentStep - 1;
          // Redo becomes available exactly when stepping back from the newest file.
          if (currentStep == storedSteps.size() - 2) notifyRedoEnabled();
          if (currentStep == 0) notifyUndoDisabled();
          notifySymbolChanged();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    public void redo() {
      // Redo needs a file after the current one; the last file is the newest state.
      if (currentStep < storedSteps.size() - 1) {
        try {
          picture = javax.imageio.ImageIO.read(storedSteps.elementAt(currentStep + 1));
          repaint();
          currentStep = currentStep + 1;
          if (currentStep == 1) notifyUndoEnabled();
          if (currentStep == storedSteps.size() - 1) notifyRedoDisabled();
          notifySymbolChanged();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }

    /**
     * setzt das (neue) Bild im aktuellen Zoom im Zeichenpanel
     */
    private void setPicture(BufferedImage pic) {
      // Keeps the current zoom and only updates the preferred size, unlike setPictureZoomed.
      picture = pic;
      int width = (int) (dZoom * picture.getWidth()), height = (int) (dZoom * picture.getHeight());
      this.setPreferredSize(new Dimension(width, height));
    }

    private void setPictureZoomed(BufferedImage pic) {
      picture = pic;
      // Fits the image into the viewport: the smaller of the two ratios decides. It is then turned
      // into an integer zoom step whose factor never makes the image larger than the viewport.
      double ratioW = ((double) viewport.getWidth()) / ((double) pic.getWidth());
      double ratioH = ((double) viewport.getHeight()) / ((double) pic.getHeight());
      double ratio = ratioW < ratioH ? ratioW : ratioH;
      // Zero occurs while the viewport has no size yet; the image is then shown at factor 1.
      if (ratio == 0) ratio = 1.0;
      int iZoom = 0;
      if (ratio >= 1) {
        // Example: a 100 x 100 image in a 400 x 300 viewport gives ratio 3, step 2 and factor 3,
        // shown at 300 x 300.
        iZoom = (int) ratio - 1;
      } else {
        ratio = 1 / ratio;
        // Rounds the shrink divisor up. A 1000 x 600 image in the same viewport gives ratio 0.4,
        // and 1 / 0.4 = 2.5 rounds up to 3; that is step -2 and factor 1/3, shown at 333 x 200.
        iZoom = ratio - (int) ratio > 0 ? ((int) ratio + 1) : (int) ratio;
        iZoom = -iZoom + 1;
      }
      // With source point 0,0 as centre, the view scrolls to the top-left corner of the image.
      setIntZoom(iZoom, new Point(0, 0));
    }

    private boolean isNorthWestResize(Point p) {
      // Tests in source pixels whether p lies in the left strip, one screen pixel wide, along the
      // upper half of the selection, or in the top strip along its left half. The next three
      // methods test the other corners the same way.
      return p.x >= srcMinInDstPix(mouseQuad.x) && p.x <= mouseQuad.x + dst2src(1) && p.y >= srcMinInDstPix(mouseQuad.y) && p.y <= mouseQuad.y + (mouseQuad.height / 2) ||
          p.y >= srcMinInDstPix(mouseQuad.y) && p.y <= mouseQuad.y + dst2src(1) && p.x >= srcMinInDstPix(mouseQuad.x) && p.x <= mouseQuad.x + (mouseQuad.width / 2);
    }

    private boolean isNorthEastResize(Point p) {
      return p.x >= srcMinInDstPix(mouseQuad.x + mouseQuad.width - 1) - dst2src(1) && p.x <= mouseQuad.x + mouseQuad.width - 1 && p.y >= srcMinInDstPix(mouseQuad.y) && p.y <= mouseQuad.y + (mouseQuad.height / 2) ||
          p.y >= srcMinInDstPix(mouseQuad.y) && p.y <= mouseQuad.y + dst2src(1) && p.x > mouseQuad.x + (mouseQuad.width / 2) && p.x <= mouseQuad.x + mouseQuad.width - 1;
    }

    private boolean isSouthWestResize(Point p) {
      return p.x >= srcMinInDstPix(mouseQuad.x) && p.x <= mouseQuad.x + dst2src(1) && p.y > mouseQuad.y + (mouseQuad.height / 2) && p.y < mouseQuad.y + mouseQuad.height ||
          p.y >= srcMinInDstPix(mouseQuad.y + mouseQuad.height - 1) - dst2src(1) && p.y <= mouseQuad.y + mouseQuad.height - 1 && p.x >= srcMinInDstPix(mouseQuad.x) && p.x <= mouseQuad.x + mouseQuad.width / 2;
    }

    private boolean isSouthEastResize(Point p) {
      return p.x >= srcMinInDstPix(mouseQuad.x + mouseQuad.width - 1) - dst2src(1) && p.x <= mouseQuad.x + mouseQuad.width - 1 && p.y > mouseQuad.y + (mouseQuad.height / 2) && p.y < mouseQuad.y + mouseQuad.height ||
          p.y >= srcMinInDstPix(mouseQuad.y + mouseQuad.height - 1) - dst2src(1) && p.y <= mouseQuad.y + mouseQuad.height - 1 && p.x > mouseQuad.x + (mouseQuad.width / 2) && p.x < mouseQuad.x + mouseQuad.width;
    }

    private Rectangle getHandlerNorthWest(Rectangle mouseQuadDst) {
      // Each handler box is HANDLER_SIZE screen pixels square, centred on a corner or edge
      // midpoint of the selection in screen pixels.
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET, mouseQuadDst.y - HANDLER_OFFSET, HANDLER_SIZE, HANDLER_SIZE);
    }

    private Rectangle getHandlerNorth(Rectangle mouseQuadDst) {
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET + mouseQuadDst.width / 2, mouseQuadDst.y - HANDLER_OFFSET, HANDLER_SIZE, HANDLER_SIZE);
    }

    private Rectangle getHandlerNorthEast(Rectangle mouseQuadDst) {
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET + mouseQuadDst.width - 1, mouseQuadDst.y - HANDLER_OFFSET, HANDLER_SIZE, HANDLER_SIZE);
    }

    private Rectangle getHandlerEast(Rectangle mouseQuadDst) {
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET + mouseQuadDst.width - 1, mouseQuadDst.y - HANDLER_OFFSET + mouseQuadDst.height / 2, HANDLER_SIZE, HANDLER_SIZE);
    }

    private Rectangle getHandlerSouthEast(Rectangle mouseQuadDst) {
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET + mouseQuadDst.width - 1, mouseQuadDst.y - HANDLER_OFFSET + mouseQuadDst.height - 1, HANDLER_SIZE, HANDLER_SIZE);
    }

    private Rectangle getHandlerSouth(Rectangle mouseQuadDst) {
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET + mouseQuadDst.width / 2, mouseQuadDst.y - HANDLER_OFFSET + mouseQuadDst.height - 1, HANDLER_SIZE, HANDLER_SIZE);
    }

    private Rectangle getHandlerSouthWest(Rectangle mouseQuadDst) {
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET, mouseQuadDst.y - HANDLER_OFFSET + mouseQuadDst.height - 1,
          HANDLER_SIZE, HANDLER_SIZE);
    }

    private Rectangle getHandlerWest(Rectangle mouseQuadDst) {
      return new Rectangle(mouseQuadDst.x - HANDLER_OFFSET, mouseQuadDst.y - HANDLER_OFFSET + mouseQuadDst.height / 2, HANDLER_SIZE, HANDLER_SIZE);
    }

    protected void paintComponent(Graphics g) {
      // Returns before drawing anything when no image is set.
      if (picture == null) return;
      Graphics2D g2 = (Graphics2D) g;
      float fZoom = dZoom > 1 ? (float) dZoom : 1;
      Rectangle rect = viewport.getViewRect();
      int dstX, dstY, dstW, dstH, srcX, srcY, srcW, srcH;
      dstW = viewport.getWidth() + src2dst(1);
      dstH = viewport.getHeight() + src2dst(1);
      if (dstW > src2dst(picture.getWidth())) dstW = src2dst(picture.getWidth());
      if (dstH > src2dst(picture.getHeight())) dstH = src2dst(picture.getHeight());

      // Only the visible part is scaled. The source rectangle starts at the source pixel under the
      // view's top-left corner, is two pixels larger than the viewport needs, and is clipped to
      // the image.
      srcX = dst2src(rect.x);
      srcY = dst2src(rect.y);
      srcW = dst2src(viewport.getWidth()) + 2;
      srcH = dst2src(viewport.getHeight()) + 2;
      if (srcX + srcW > picture.getWidth()) srcW = picture.getWidth() - srcX;
      if (srcY + srcH > picture.getHeight()) srcH = picture.getHeight() - srcY;

      // The target corner is snapped back to the start of that source pixel, so a pixel cut by the
      // view edge is still drawn whole in its proper place. Example at factor 3: view x 7 gives
      // source x 2 and target x 6.
      dstX = src2dst(dst2src(rect.x));
      dstY = src2dst(dst2src(rect.y));
      g.drawImage(picture, dstX, dstY, dstX + src2dst(srcW), dstY + src2dst(srcH), srcX, srcY, srcX + srcW, srcY + srcH, null);

      if (mouseQuad != null) {
        float[] dash_array = new float[]{3, 3};
        BasicStroke stroke1 = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2000, dash_array, 0);
        // Both strokes use the same 3-on, 3-off dash, the second shifted by 3, so black and white
        // alternate along each outline.
        BasicStroke stroke2 = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2000, dash_array,
            dash_array[0]);
        Rectangle mQdst = getMouseQuadDst();
        // clip bestimmen, der später gilt.
        Shape oldShape = g2.getClip();// alter clip
        // Clip for the selection outline: the current clip minus all handler boxes, so the outline
        // is not drawn through the handlers.
        Area area = new Area(oldShape); // der neue clip
        // Northwest
        Rectangle r = getHandlerNorthWest(mQdst);
        area.subtract(new Area(r));
        // Drawing a rectangle covers width + 1 pixels, so shrinking by one keeps the outline
        // inside the box.
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);
        // North
        r = getHandlerNorth(mQdst);
        area.subtract(new Area(r));
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);
        // NorthEast
        r = getHandlerNorthEast(mQdst);
        area.subtract(new Area(r));
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);
        // East
        r = getHandlerEast(mQdst);
        area.subtract(new Area(r));
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);
        // SouthEast
        r = getHandlerSouthEast(mQdst);
        area.subtract(new Area(r));
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);
        // South
        r = getHandlerSouth(mQdst);
        area.subtract(new Area(r));
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);
        // SouthWest
        r = getHandlerSouthWest(mQdst);
        area.subtract(new Area(r));
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);
        // West
        r = getHandlerWest(mQdst);
        area.subtract(new Area(r));
        r = new Rectangle(r.x, r.y, r.width - 1, r.height - 1);
        g2.setStroke(stroke1);
        g2.setColor(Color.BLACK);
        g2.draw(r);
        g2.setStroke(stroke2);
        g2.setColor(Color.WHITE);
        g2.draw(r);

        g2.setClip(area);
        dash_array = new float[]{5, 5};
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2000, dash_array, 0));
        // Same one-pixel reduction for the selection outline, keeping a width of at least 1.
        Rectangle rect2 = new Rectangle(mQdst.x, mQdst.y, mQdst.width > 1 ? mQdst.width - 1 : 1, mQdst.height - 1);
        g2.setColor(Color.BLACK);
        g2.draw(rect2);
        g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2000, dash_array, dash_array[0]));
        g2.setColor(Color.WHITE);
        g2.draw(rect2);
      }
    }

    private Rectangle getMouseQuadDst() {
      int x = src2dst(mouseQuad.x);
      // Width and height are extended to the end of the screen-pixel group of their last source
      // pixel. At factor 1/3, a selection 10 source pixels wide covers 12 source pixels and is 4
      // screen pixels wide.
      int w = src2dst(srcMaxInDstPix(mouseQuad.width - 1) + 1);
      int y = src2dst(mouseQuad.y);
      int h = src2dst(srcMaxInDstPix(mouseQuad.height - 1) + 1);
      return new Rectangle(x, y, w, h);
    }

    private int src2dst(int src) {
      // Both conversions truncate; e.g. at factor 3, screen x 7 maps to source 2 and back to 6.
      return (int) (src * dZoom);
    }

    private int dst2src(int dst) {
      return (int) (dst / dZoom);
    }

    private Point dst2src(Point dst) {
      return new Point(dst2src(dst.x), dst2src(dst.y));
    }

    /**
     * wenn zoom in Integerstufen, sinnvoll zu bestimmen, wieviel Dstpixel zu welchem Srcpixel gehören.
     */
    private int srcMaxInDstPix(int src) {
      // When zoomed out, z source pixels share one screen pixel; this gives the group's last
      // source pixel, e.g. z = 3 and src 7 give 8, while srcMinInDstPix gives 6. At factor 1 or
      // more, each source pixel is its own group.
      if (dZoom >= 1) return src;
      int z = (int) (1 / dZoom);
      return src - src % z + z - 1;
    }

    private int srcMinInDstPix(int src) {
      if (dZoom >= 1) return src;
      int z = (int) (1 / dZoom);
      return src - src % z;
    }

    private int dstMaxInSrcPix(int dst) {
      // Mirror of srcMaxInDstPix for zooming in: the last of the z screen pixels showing one
      // source pixel.
      if (dZoom <= 1) return dst;
      int z = (int) (dZoom);
      return dst - dst % z + z - 1;
    }

    private Point srcPixLocation(Point p) {
      Point ret = new Point();
      // Snaps a screen point to the top-left screen pixel of the source pixel under it.
      ret.x = src2dst(dst2src(p.x));
      ret.y = src2dst(dst2src(p.y));
      return ret;
    }

    //Implementation of Scrollable interface def. here.

    public Dimension getPreferredScrollableViewportSize() {
      return getPreferredSize();
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
      // beim Verkleinern ist (int) dZoom 0, dann mindestens ein Pixel verwenden
      int z = Math.max(1, (int) dZoom);
      // Scrolls to the next source-pixel boundary in the scroll direction. At factor 3 and x = 7,
      // forward scrolls 2 to 9 and backward scrolls 1 to 6; from a boundary a full z is used.
      if (orientation == SwingConstants.HORIZONTAL) {
        if (direction > 0) {
          return z - visibleRect.x % z;
        } else {
          return visibleRect.x % z == 0 ? z : visibleRect.x % z;
        }
      } else {
        if (direction > 0) {
          return z - visibleRect.y % z;
        } else {
          return visibleRect.y % z == 0 ? z : visibleRect.y % z;
        }
      }
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect,
                                           int orientation,
                                           int direction) {
      // Adds five image pixels at integer factors; when zoomed out, (int) dZoom is 0 and the block
      // step equals the unit step.
      return getScrollableUnitIncrement(visibleRect, orientation, direction) + 5 * (int) dZoom;
    }

    public boolean getScrollableTracksViewportWidth() {
      // False in both directions keeps the panel at its preferred zoomed size, so the scroll pane
      // shows scroll bars instead of stretching it.
      return false;
    }

    public boolean getScrollableTracksViewportHeight() {
      return false;
    }
  }

  /**
   * Setzt den GUI-Modus und davon abhängig die Zielfarbe
   */
  public void setGuiModus(int modus) {
    guiModus = modus;
    // Mode 1 selects 0x161616 and every other mode 0xFFFFFF. The colour is also handed to
    // imageTool and read by flood fill, clean and reduce.
    if (guiModus == 1) {
      targetColor = 0x161616;
    } else {
      targetColor = 0xFFFFFF;
    }
    imageTool.setTargetColor(targetColor);
  }

  public int getGuiModus() {
    return guiModus;
  }

  protected void notifySymbolChanged() {
    PicturePanelEvent ppe = new PicturePanelEvent(this);
    Vector<?> l;
    synchronized (this) {
      // Listeners are copied under the lock and called outside it, so a listener may add or remove
      // listeners during the call. Each call is wrapped so a throwing listener does not stop the
      // rest.
      l = (Vector<?>) this.panelListeners.clone();
    }
    for (int i = 0; i < l.size(); i++)
      try {
        ((PicturePanelListener) l.elementAt(i)).symbolChanged(ppe);
      } catch (Throwable t) {
        t.printStackTrace();
      }
  }

  protected void notifyCutEnabled() {
    PicturePanelEvent ppe = new PicturePanelEvent(this);
    Vector<?> l;
    synchronized (this) {
      // Same copy-then-call pattern, here sent once when the first selection appears during a
      // drag.
      l = (Vector<?>) this.panelListeners.clone();
    }
    for (int i = 0; i < l.size(); i++)
      try {
        ((PicturePanelListener) l.elementAt(i)).cutEnabled(ppe);
      } catch (Throwable t) {
        t.printStackTrace();
      }
  }

  protected void notifyUndoEnabled() {
    PicturePanelEvent ppe = new PicturePanelEvent(this);
    Vector<?> l;
    synchronized (this) {
      // Sent when currentStep goes from 0 to 1 in storeStep or redo.
      l = (Vector<?>) this.panelListeners.clone();
    }
    for (int i = 0; i < l.size(); i++)
      try {
        ((PicturePanelListener) l.elementAt(i)).undoEnabled(ppe);
      } catch (Throwable t) {
        t.printStackTrace();
      }
  }

  protected void notifyUndoDisabled() {
    PicturePanelEvent ppe = new PicturePanelEvent(this);
    Vector<?> l;
    synchronized (this) {
      // Sent when undo reaches position 0.
      l = (Vector<?>) this.panelListeners.clone();
    }
    for (int i = 0; i < l.size(); i++)
      try {
        ((PicturePanelListener) l.elementAt(i)).undoDisabled(ppe);
      } catch (Throwable t) {
        t.printStackTrace();
      }
  }

  protected void notifyRedoEnabled() {
    PicturePanelEvent ppe = new PicturePanelEvent(this);
    Vector<?> l;
    synchronized (this) {
      // Sent by undo when it steps back from the newest snapshot.
      l = (Vector<?>) this.panelListeners.clone();
    }
    for (int i = 0; i < l.size(); i++)
      try {
        ((PicturePanelListener) l.elementAt(i)).redoEnabled(ppe);
      } catch (Throwable t) {
        t.printStackTrace();
      }
  }

  protected void notifyRedoDisabled() {
    PicturePanelEvent ppe = new PicturePanelEvent(this);
    Vector<?> l;
    synchronized (this) {
      // Sent by storeStep for each discarded snapshot and by redo on reaching the newest one.
      l = (Vector<?>) this.panelListeners.clone();
    }
    for (int i = 0; i < l.size(); i++)
      try {
        ((PicturePanelListener) l.elementAt(i)).redoDisabled(ppe);
      } catch (Throwable t) {
        t.printStackTrace();
      }
  }
}
