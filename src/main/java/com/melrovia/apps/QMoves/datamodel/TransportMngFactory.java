/*
 * Links the numeric transport ids stored in app config to the TransportType enum and to one
 * manager object per type. getTransportTypeFromId checks the configured subway, tram and train ids
 * in that order and falls back to BUS. getTransportMng builds the matching manager, either from a
 * type or from an id through that lookup. getTransportId goes the other way, and
 * getListOfAvailableTransportTypes collects every configured id. Every lookup reads
 * AppConfigReader through the caller's Context.
 */
package com.melrovia.apps.QMoves.datamodel;

import android.content.Context;

import com.melrovia.apps.QMoves.config.AppConfigReader;

import java.util.ArrayList;

public class TransportMngFactory {

    /**
     * SUBURBAN_BUS matches no branch in the methods below: getTransportMng returns null for it,
     * and getTransportTypeFromId never returns it.
     */
    public static enum TransportType {
        BUS, SUBWAY, TRAM, SUBURBAN_BUS, TRAIN
    }

    /**
     * A later key is read only if the earlier ones missed. For example, with subway 1, tram 2 and
     * train 3 configured, id 3 fails the subway and tram checks and gives TRAIN, while id 7 gives
     * BUS. A value that is not a number makes Integer.parseInt throw NumberFormatException.
     */
    public static TransportType getTransportTypeFromId(int _transportId, Context _context) {
        TransportType type = null;

        String configValueStr;
        int configValue = -1;

        configValueStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_SUBWAY);
        if (configValueStr != null) {
            configValue = Integer.parseInt(configValueStr);
        }

        // If a key is missing, configValue keeps its previous value, so the next comparison reuses
        // the last id that was read.
        if (configValue == _transportId) {
            type = TransportType.SUBWAY;
        } else { // not a subway

            configValueStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAM);
            if (configValueStr != null) {
                configValue = Integer.parseInt(configValueStr);
            }

            if (configValue == _transportId) {
                type = TransportType.TRAM;
            } else { /// not a tram

                configValueStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAIN);
                if (configValueStr != null) {
                    configValue = Integer.parseInt(configValueStr);
                }

                if (configValue == _transportId) {
                    type = TransportType.TRAIN;
                } else {
                    type = TransportType.BUS; /// bus is a generic alias of everything else which isnt subway, tram or train
                }
            }
        }

        return type;
    }

    /**
     * These ifs are independent and at most one matches. A null or SUBURBAN_BUS type returns null,
     * and each call creates a new manager.
     */
    public static ITransportMng getTransportMng(TransportType _type, Context _context) {
        ITransportMng mngObj = null;

        if (_type == TransportType.TRAIN) {
            mngObj = new TrainMng(_context);
        }

        if (_type == TransportType.BUS) {
            mngObj = new BusMng(_context);
        }

        if (_type == TransportType.SUBWAY) {
            mngObj = new SubwayMng(_context);
        }

        if (_type == TransportType.TRAM) {
            mngObj = new TramMng(_context);
        }

        return mngObj;
    }

    /**
     * Because the id lookup falls back to BUS, an id that matches no configured type yields a
     * BusMng, never null.
     */
    public static ITransportMng getTransportMng(int _transportId, Context _context) {
        TransportType type = getTransportTypeFromId(_transportId, _context);
        return getTransportMng(type, _context);
    }

    /**
     * Works in the reverse direction of getTransportTypeFromId: it chooses the config key for the
     * type and parses that key's value. There is no missing-value check here, so an absent key
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static int getTransportId(Context _context, TransportType _type) {
        String transportValue = "";
        if (_type == TransportType.TRAIN) {
            transportValue = AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAIN;
        }

        if (_type == TransportType.SUBWAY) {
            transportValue = AppConfigReader.KEY_GENERAL_TRANSPORT_ID_SUBWAY;
        }

        if (_type == TransportType.TRAM) {
            transportValue = AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAM;
        }

        if (_type == TransportType.BUS) {
            transportValue = AppConfigReader.KEY_GENERAL_TRANSPORT_ID_BUS;
        }

        return Integer.parseInt(AppConfigReader.GetConfigValue(_context, transportValue));
    }
    /**
     * The list holds integer ids, not TransportType values, in the order subway, bus, tram, train.
     * Missing keys are skipped, so it has between zero and four entries. getTransportTypeFromId
     * maps each id back to a type.
     */
    public static ArrayList<Integer> getListOfAvailableTransportTypes(Context _context) {
        ArrayList<Integer> transportsList = new ArrayList<Integer>();

        String configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_SUBWAY);

        if (configIdStr != null) {
            transportsList.add(Integer.parseInt(configIdStr));
        }

        configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_BUS);

        if (configIdStr != null) {
            transportsList.add(Integer.parseInt(configIdStr));
        }

        configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAM);

        if (configIdStr != null) {
            transportsList.add(Integer.parseInt(configIdStr));
        }

        configIdStr = AppConfigReader.GetConfigValue(_context, AppConfigReader.KEY_GENERAL_TRANSPORT_ID_TRAIN);

        if (configIdStr != null) {
            transportsList.add(Integer.parseInt(configIdStr));
        }

        return transportsList;

    }
}
