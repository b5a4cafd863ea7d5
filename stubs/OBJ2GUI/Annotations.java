package OBJ2GUI;

/**
 * Stand-in for the annotations of an outside GUI-editor tool, which marks the actors'
 * configuration classes and fields for its generated editing panels. Nothing reads them at run
 * time; only the types the game's code names are here.
 */
public class Annotations
{
   //! Lays out the panel of an annotated class.
   public @interface GUI_CLASS
   {
      enum Type { BoxLayout }

      enum Type_BoxLayout { Y }

      Type type();

      Type_BoxLayout BoxLayout_property();
   }

   //! Picks the editor widget of an annotated field.
   public @interface GUI_FIELD_TYPE
   {
      enum Type { CHECKBOX, PANELISABLE, TEXTFIELD }

      Type type();
   }
}
