/*
 * Binds a media detail layout. bind looks up forty child views of a ScrollView root by resource id
 * and, only when all of them exist, builds one holder whose final fields point at them. The
 * lookups run one at a time in alphabetical order of id name, each nested inside the success of
 * the one before, and a local variable tracks which id is being tried. The first missing id stops
 * the whole bind with a NullPointerException that names it, so bind never returns a partly filled
 * binding. getRoot returns the ScrollView that was given to bind.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;

import com.google.android.material.textview.MaterialTextView;

import cz.lannelor.dashcamtravel.R;

/**
 * Fields are final and set only by the constructor; because bind constructs only after every
 * lookup has succeeded, none of them is null in an instance that bind returns.
 */
public final class MediaDetailBinding implements BindingRoot {
    /**
     * Not looked up: this is the view bind received, cast to ScrollView at the constructor call,
     * so a root of another type throws ClassCastException only after all forty lookups have
     * passed.
     */
    public final ScrollView rootView;
    /**
     * First id checked by bind, so a layout lacking it fails before any other view is examined.
     */
    public final MaterialTextView addressStart;
    public final MaterialTextView addressStop;
    public final MaterialTextView audioBitrate;
    public final MaterialTextView audioChannels;
    public final MaterialTextView audioSampleRate;
    public final MaterialTextView cameraAperture;
    public final MaterialTextView cameraFov;
    public final MaterialTextView cameraStabilization;
    public final MaterialTextView cameraTitle;
    /**
     * The only FrameLayout field; bind casts the lookup result, so a view of another type under
     * this id throws ClassCastException instead of being reported as missing.
     */
    public final FrameLayout mainFrameLayout;
    public final MaterialTextView photoAlt;
    public final MaterialTextView photoDatetime;
    public final MaterialTextView photoLat;
    public final MaterialTextView photoLon;
    public final MaterialTextView photoName;
    public final MaterialTextView photoPath;
    public final MaterialTextView photoResolution;
    public final MaterialTextView photoSize;
    public final MaterialTextView routeAlt;
    public final MaterialTextView routeAvgSpeed;
    public final MaterialTextView routeDistance;
    public final MaterialTextView routeMaxSpeed;
    public final MaterialTextView routeStartGPS;
    public final MaterialTextView routeStopGPS;
    /**
     * With tableVideo, one of the two TableLayout fields, found twenty-fifth and twenty-sixth in
     * bind.
     */
    public final TableLayout tablePhoto;
    public final TableLayout tableVideo;
    public final MaterialTextView videoBitrate;
    public final MaterialTextView videoDatetime;
    public final MaterialTextView videoDuration;
    public final MaterialTextView videoFPS;
    /**
     * The only ImageView field, found by the thirty-first lookup.
     */
    public final ImageView videoLabelColor;
    public final MaterialTextView videoName;
    public final MaterialTextView videoPath;
    public final MaterialTextView videoResolution;
    public final MaterialTextView videoRotation;
    public final MaterialTextView videoSize;
    public final MaterialTextView videoTimelapse;
    public final MaterialTextView videoTypeOfRec;
    public final MaterialTextView youtubeUploaded;
    /**
     * Filled by the last lookup, so reaching it means the other thirty-nine views were all found.
     */
    public final MaterialTextView youtubeUploadedBy;

    /**
     * Arguments are assigned by position, not by name. The parameter names skip textView24, so
     * textView25 receives bind's materialTextView24 and becomes videoBitrate. Adding or moving a
     * view means changing the parameter list, this assignment list and bind's argument list at the
     * same position.
     */
    public MediaDetailBinding(ScrollView scrollView, MaterialTextView textView, MaterialTextView textView2, MaterialTextView textView3, MaterialTextView textView4, MaterialTextView textView5, MaterialTextView textView6, MaterialTextView textView7, MaterialTextView textView8, MaterialTextView textView9, FrameLayout frameLayout, MaterialTextView textView10, MaterialTextView textView11, MaterialTextView textView12, MaterialTextView textView13, MaterialTextView textView14, MaterialTextView textView15, MaterialTextView textView16, MaterialTextView textView17, MaterialTextView textView18, MaterialTextView textView19, MaterialTextView textView20, MaterialTextView textView21, MaterialTextView textView22, MaterialTextView textView23, TableLayout tableLayout, TableLayout tableLayout2, MaterialTextView textView25, MaterialTextView textView26, MaterialTextView textView27, MaterialTextView textView28, ImageView imageView, MaterialTextView textView29, MaterialTextView textView30, MaterialTextView textView31, MaterialTextView textView32, MaterialTextView textView33, MaterialTextView textView34, MaterialTextView textView35, MaterialTextView textView36, MaterialTextView textView37) {
        this.rootView = scrollView;
        this.addressStart = textView;
        this.addressStop = textView2;
        this.audioBitrate = textView3;
        this.audioChannels = textView4;
        this.audioSampleRate = textView5;
        this.cameraAperture = textView6;
        this.cameraFov = textView7;
        this.cameraStabilization = textView8;
        this.cameraTitle = textView9;
        this.mainFrameLayout = frameLayout;
        this.photoAlt = textView10;
        this.photoDatetime = textView11;
        this.photoLat = textView12;
        this.photoLon = textView13;
        this.photoName = textView14;
        this.photoPath = textView15;
        this.photoResolution = textView16;
        this.photoSize = textView17;
        this.routeAlt = textView18;
        this.routeAvgSpeed = textView19;
        this.routeDistance = textView20;
        this.routeMaxSpeed = textView21;
        this.routeStartGPS = textView22;
        this.routeStopGPS = textView23;
        this.tablePhoto = tableLayout;
        this.tableVideo = tableLayout2;
        this.videoBitrate = textView25;
        this.videoDatetime = textView26;
        this.videoDuration = textView27;
        this.videoFPS = textView28;
        this.videoLabelColor = imageView;
        this.videoName = textView29;
        this.videoPath = textView30;
        this.videoResolution = textView31;
        this.videoRotation = textView32;
        this.videoSize = textView33;
        this.videoTimelapse = textView34;
        this.videoTypeOfRec = textView35;
        this.youtubeUploaded = textView36;
        this.youtubeUploadedBy = textView37;
    }

    /**
     * Tries each id in turn and casts each result to its declared widget type; the nesting means
     * the constructor is reached only when all forty results are non-null. Every other path
     * throws, so the method never returns null.
     */
    public static MediaDetailBinding bind(View view) {
        // i starts at the first id and is set again before each later lookup, so at the throw it
        // holds the id whose lookup returned null; for example, a layout without audioBitrate
        // reaches the throw with i equal to R.id.audioBitrate.
        int i = R.id.addressStart;
        // A null here skips every nested block, and control drops to the throw with i still
        // R.id.addressStart.
        MaterialTextView materialTextView = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.addressStart);
        if (materialTextView != null) {
            // Because ids are tried alphabetically, if addressStop and a video view are both
            // missing, only addressStop is reported.
            i = R.id.addressStop;
            MaterialTextView materialTextView2 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.addressStop);
            if (materialTextView2 != null) {
                // No lookup is optional: a layout must define every audio, camera, photo, route,
                // video and youtube view for bind to succeed.
                i = R.id.audioBitrate;
                MaterialTextView materialTextView3 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.audioBitrate);
                if (materialTextView3 != null) {
                    // Fourth lookup; the result is passed as textView4 and stored in
                    // audioChannels.
                    i = R.id.audioChannels;
                    MaterialTextView materialTextView4 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.audioChannels);
                    if (materialTextView4 != null) {
                        // Fifth lookup, ending the audio group; passed as textView5 into
                        // audioSampleRate.
                        i = R.id.audioSampleRate;
                        MaterialTextView materialTextView5 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.audioSampleRate);
                        if (materialTextView5 != null) {
                            // The camera group, cameraAperture to cameraTitle, fills lookups six
                            // to nine and constructor slots textView6 to textView9.
                            i = R.id.cameraAperture;
                            MaterialTextView materialTextView6 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.cameraAperture);
                            if (materialTextView6 != null) {
                                i = R.id.cameraFov;
                                MaterialTextView materialTextView7 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.cameraFov);
                                if (materialTextView7 != null) {
                                    i = R.id.cameraStabilization;
                                    MaterialTextView materialTextView8 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.cameraStabilization);
                                    if (materialTextView8 != null) {
                                        // Ninth lookup; after it, nine MaterialTextView locals are
                                        // held, and all are discarded if any later lookup fails.
                                        i = R.id.cameraTitle;
                                        MaterialTextView materialTextView9 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.cameraTitle);
                                        if (materialTextView9 != null) {
                                            // Tenth lookup and the first view that is not a text
                                            // view; its result goes in the frameLayout slot,
                                            // between textView9 and textView10.
                                            i = R.id.mainFrameLayout;
                                            FrameLayout frameLayout = (FrameLayout) ViewLookup.findChildViewById(view, R.id.mainFrameLayout);
                                            if (frameLayout != null) {
                                                // Photo group begins; photoAlt through photoSize are
                                                // lookups eleven to eighteen and fill constructor
                                                // slots textView10 to textView17.
                                                i = R.id.photoAlt;
                                                MaterialTextView materialTextView10 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoAlt);
                                                if (materialTextView10 != null) {
                                                    i = R.id.photoDatetime;
                                                    MaterialTextView materialTextView11 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoDatetime);
                                                    if (materialTextView11 != null) {
                                                        // photoLat and photoLon are separate lookups, so a
                                                        // layout that has only one of the two still fails at
                                                        // the missing one.
                                                        i = R.id.photoLat;
                                                        MaterialTextView materialTextView12 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoLat);
                                                        if (materialTextView12 != null) {
                                                            i = R.id.photoLon;
                                                            MaterialTextView materialTextView13 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoLon);
                                                            if (materialTextView13 != null) {
                                                                // Fifteenth lookup; passed as textView14 into
                                                                // photoName.
                                                                i = R.id.photoName;
                                                                MaterialTextView materialTextView14 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoName);
                                                                if (materialTextView14 != null) {
                                                                    i = R.id.photoPath;
                                                                    MaterialTextView materialTextView15 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoPath);
                                                                    if (materialTextView15 != null) {
                                                                        i = R.id.photoResolution;
                                                                        MaterialTextView materialTextView16 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoResolution);
                                                                        if (materialTextView16 != null) {
                                                                            // Eighteenth lookup and the last of the photo group;
                                                                            // passed as textView17 into photoSize.
                                                                            i = R.id.photoSize;
                                                                            MaterialTextView materialTextView17 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.photoSize);
                                                                            if (materialTextView17 != null) {
                                                                                // Route group begins; routeAlt to routeStopGPS are
                                                                                // lookups nineteen to twenty-four, passed as
                                                                                // textView18 to textView23.
                                                                                i = R.id.routeAlt;
                                                                                MaterialTextView materialTextView18 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.routeAlt);
                                                                                if (materialTextView18 != null) {
                                                                                    i = R.id.routeAvgSpeed;
                                                                                    MaterialTextView materialTextView19 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.routeAvgSpeed);
                                                                                    if (materialTextView19 != null) {
                                                                                        i = R.id.routeDistance;
                                                                                        MaterialTextView materialTextView20 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.routeDistance);
                                                                                        if (materialTextView20 != null) {
                                                                                            i = R.id.routeMaxSpeed;
                                                                                            MaterialTextView materialTextView21 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.routeMaxSpeed);
                                                                                            if (materialTextView21 != null) {
                                                                                                // routeStartGPS and routeStopGPS have the same
                                                                                                // widget type, so swapping their order in the
                                                                                                // constructor call would bind each field to the
                                                                                                // other's view with no error.
                                                                                                i = R.id.routeStartGPS;
                                                                                                MaterialTextView materialTextView22 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.routeStartGPS);
                                                                                                if (materialTextView22 != null) {
                                                                                                    i = R.id.routeStopGPS;
                                                                                                    MaterialTextView materialTextView23 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.routeStopGPS);
                                                                                                    if (materialTextView23 != null) {
                                                                                                        // Cast to TableLayout; the two table lookups sit
                                                                                                        // between the route and video groups in the
                                                                                                        // alphabetical order.
                                                                                                        i = R.id.tablePhoto;
                                                                                                        TableLayout tableLayout = (TableLayout) ViewLookup.findChildViewById(view, R.id.tablePhoto);
                                                                                                        if (tableLayout != null) {
                                                                                                            i = R.id.tableVideo;
                                                                                                            TableLayout tableLayout2 = (TableLayout) ViewLookup.findChildViewById(view, R.id.tableVideo);
                                                                                                            if (tableLayout2 != null) {
                                                                                                                // Video group begins. Its local is
                                                                                                                // materialTextView24 but it lands in constructor
                                                                                                                // parameter textView25, the videoBitrate slot; from
                                                                                                                // here to the end each local's number is one lower
                                                                                                                // than its parameter's.
                                                                                                                i = R.id.videoBitrate;
                                                                                                                MaterialTextView materialTextView24 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoBitrate);
                                                                                                                if (materialTextView24 != null) {
                                                                                                                    i = R.id.videoDatetime;
                                                                                                                    MaterialTextView materialTextView25 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoDatetime);
                                                                                                                    if (materialTextView25 != null) {
                                                                                                                        i = R.id.videoDuration;
                                                                                                                        MaterialTextView materialTextView26 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoDuration);
                                                                                                                        if (materialTextView26 != null) {
                                                                                                                            // Thirtieth lookup; materialTextView27 is passed as
                                                                                                                            // textView28 into videoFPS.
                                                                                                                            i = R.id.videoFPS;
                                                                                                                            MaterialTextView materialTextView27 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoFPS);
                                                                                                                            if (materialTextView27 != null) {
                                                                                                                                // The ImageView lookup; its result is passed in the
                                                                                                                                // imageView slot, between textView28 and textView29.
                                                                                                                                i = R.id.videoLabelColor;
                                                                                                                                ImageView imageView = (ImageView) ViewLookup.findChildViewById(view, R.id.videoLabelColor);
                                                                                                                                if (imageView != null) {
                                                                                                                                    // videoName to videoTypeOfRec are lookups thirty-two
                                                                                                                                    // to thirty-eight.
                                                                                                                                    i = R.id.videoName;
                                                                                                                                    MaterialTextView materialTextView28 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoName);
                                                                                                                                    if (materialTextView28 != null) {
                                                                                                                                        i = R.id.videoPath;
                                                                                                                                        MaterialTextView materialTextView29 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoPath);
                                                                                                                                        if (materialTextView29 != null) {
                                                                                                                                            i = R.id.videoResolution;
                                                                                                                                            MaterialTextView materialTextView30 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoResolution);
                                                                                                                                            if (materialTextView30 != null) {
                                                                                                                                                i = R.id.videoRotation;
                                                                                                                                                MaterialTextView materialTextView31 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoRotation);
                                                                                                                                                if (materialTextView31 != null) {
                                                                                                                                                    i = R.id.videoSize;
                                                                                                                                                    MaterialTextView materialTextView32 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoSize);
                                                                                                                                                    if (materialTextView32 != null) {
                                                                                                                                                        // Thirty-seventh lookup; materialTextView33 is
                                                                                                                                                        // passed as textView34 into videoTimelapse.
                                                                                                                                                        i = R.id.videoTimelapse;
                                                                                                                                                        MaterialTextView materialTextView33 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoTimelapse);
                                                                                                                                                        if (materialTextView33 != null) {
                                                                                                                                                            i = R.id.videoTypeOfRec;
                                                                                                                                                            MaterialTextView materialTextView34 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.videoTypeOfRec);
                                                                                                                                                            if (materialTextView34 != null) {
                                                                                                                                                                // youtubeUploaded and youtubeUploadedBy are the last
                                                                                                                                                                // two lookups, thirty-nine and forty.
                                                                                                                                                                i = R.id.youtubeUploaded;
                                                                                                                                                                MaterialTextView materialTextView35 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.youtubeUploaded);
                                                                                                                                                                if (materialTextView35 != null) {
                                                                                                                                                                    i = R.id.youtubeUploadedBy;
                                                                                                                                                                    MaterialTextView materialTextView36 = (MaterialTextView) ViewLookup.findChildViewById(view, R.id.youtubeUploadedBy);
                                                                                                                                                                    if (materialTextView36 != null) {
                                                                                                                                                                        // Reached only with every local non-null; the root
                                                                                                                                                                        // cast happens here, after all lookups, and the
                                                                                                                                                                        // forty-one arguments must follow the constructor's
                                                                                                                                                                        // parameter order exactly.
                                                                                                                                                                        return new MediaDetailBinding((ScrollView) view, materialTextView, materialTextView2, materialTextView3, materialTextView4, materialTextView5, materialTextView6, materialTextView7, materialTextView8, materialTextView9, frameLayout, materialTextView10, materialTextView11, materialTextView12, materialTextView13, materialTextView14, materialTextView15, materialTextView16, materialTextView17, materialTextView18, materialTextView19, materialTextView20, materialTextView21, materialTextView22, materialTextView23, tableLayout, tableLayout2, materialTextView24, materialTextView25, materialTextView26, materialTextView27, imageView, materialTextView28, materialTextView29, materialTextView30, materialTextView31, materialTextView32, materialTextView33, materialTextView34, materialTextView35, materialTextView36);
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached from whichever lookup first returned null; getResourceName turns i into the full
        // resource name, so the message gives the package, type and entry of, for example,
        // R.id.photoLon.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(i)));
    }

    @Override // unnamed.BindingRoot
    public ScrollView getRoot() {
        // Returns the same ScrollView that bind received, on every call.
        return this.rootView;
    }
}
