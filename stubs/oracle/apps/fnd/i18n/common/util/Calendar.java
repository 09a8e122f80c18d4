/*
 * Stand-in for the outside i18n formatting library, over java.text and java.time: a calendar
 * system chosen by id. The ids are public static fields, as callers look them up by name.
 */
package oracle.apps.fnd.i18n.common.util;

import java.time.chrono.Chronology;
import java.time.chrono.HijrahChronology;
import java.time.chrono.JapaneseChronology;
import java.time.chrono.MinguoChronology;
import java.time.chrono.ThaiBuddhistChronology;
import java.util.Locale;
import java.util.TimeZone;

public class Calendar
{
  public static final int GREGORIAN = 0;
  public static final int JAPANESE_IMPERIAL = 1;
  public static final int THAI_BUDDHA = 2;
  public static final int ENGLISH_HIJRAH = 3;
  public static final int ARABIC_HIJRAH = 4;
  public static final int ROC_OFFICIAL = 5;

  private final int id;

  private Calendar(int id)
  {
    this.id = id;
  }

  public static Calendar getInstance(int id)
  {
    return new Calendar(id);
  }

  public static Calendar getInstance(TimeZone tz, Locale loc)
  {
    return new Calendar(GREGORIAN);
  }

  /** The JDK chronology of this calendar; null for the Gregorian one (and unknown ids). */
  public Chronology getChronology()
  {
    switch (id)
    {
      case JAPANESE_IMPERIAL: return JapaneseChronology.INSTANCE;
      case THAI_BUDDHA: return ThaiBuddhistChronology.INSTANCE;
      case ENGLISH_HIJRAH:
      case ARABIC_HIJRAH: return HijrahChronology.INSTANCE;
      case ROC_OFFICIAL: return MinguoChronology.INSTANCE;
      default: return null;
    }
  }

  /** The language of month and day names: the Hijrah calendars fix it, others keep loc. */
  public Locale getNameLocale(Locale loc)
  {
    return id == ENGLISH_HIJRAH ? Locale.ENGLISH : id == ARABIC_HIJRAH ? new Locale("ar") : loc;
  }
}
