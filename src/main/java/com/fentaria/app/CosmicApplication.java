package com.fentaria.app;

import com.fentaria.Cosmic;
import com.fentaria.CosmicEngine;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.EntityManager;
import com.fentaria.cosmic.Environment;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An CosmicApplication is an object/abstractions that manages the core
 * components of Cosmic 3D and gives developer and user control over these
 * components.
 */
public class CosmicApplication implements CosmicEngine.AppBase {

    //Application specific data-- user may or may not choose to display this information.
    boolean developerToolsOnStart = false;
    //Application modifiable options/metrics
    int screenWidthOnStart = 1280;
    int screenHeightOnStart = 720;
    //Fully qualified class name of the program to run
    String programName = null;
    //The main/root entity of the Cosmic Application
    Entity appEntity;
    
    
    /**
     * The arguments are stored on Cosmic before parsing. The root entity is created here but is
     * only added to the EntityManager in initialize.
     */
    public CosmicApplication(String[] args) {
        Cosmic.args = args;
        parseArgs(args);
        appEntity = new Entity("GameManager");
    }

    /**
     * Each flag reads the argument after it as its value, and a flag in last position with no
     * value is ignored. A repeated flag overwrites the earlier value. Boolean.parseBoolean gives
     * false for anything but "true" in any case, and Integer.parseInt throws NumberFormatException
     * on a non-numeric -w or -h.
     */
    public void parseArgs(String[] args) {
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-d") && i + 1 < args.length) {
                    developerToolsOnStart = Boolean.parseBoolean(args[i + 1]);
                    System.out.println("Developer tools on start: " + developerToolsOnStart);
                }
                if (args[i].equals("-md") && i + 1 < args.length) {
                    Cosmic.masterDebug = Boolean.parseBoolean(args[i + 1]);
                    System.out.println("Cosmic.masterDebug: " + Cosmic.masterDebug);
                }
                if (args[i].equals("-t") && i + 1 < args.length) {
                    programName = args[i + 1];
                    System.out.println("Run program: " + programName);
                }
                if (args[i].equals("-w") && i + 1 < args.length) {
                    screenWidthOnStart = Integer.parseInt(args[i + 1]);
                    System.out.println("Screen width: " + screenWidthOnStart);
                }
                if (args[i].equals("-h") && i + 1 < args.length) {
                    screenHeightOnStart = Integer.parseInt(args[i + 1]);
                    System.out.println("Screen height: " + screenHeightOnStart);
                }
            }
        }
    }

    @Override
    public void initialize(Object glHandel) {
        System.out.println("Initializing CosmicApplication\nProgram name: " + programName);
        // The root entity is added only when it is not already live, so calling initialize again
        // does not register it twice.
        if (!appEntity.isLive()) {
            EntityManager.inst.addEntity(appEntity);
        }
        // This registers the instance under its class so other code can look it up through
        // Cosmic.getUserData.
        Cosmic.addUserData(CosmicApplication.class, this);

        runProgram();
    }

    @Override
    public void initializeManagers() {
        Cosmic.initializeManagers();
    }

    /**
     * runProgram Runs the default program set in the programName variable. The
     * default is set via command line arguments "-t TEST NAME", launching 3D
     * Cosmic with "-t mygame.MyGame" The program name should be the fully
     * qualified java class name of the CosmicProgram.
     *
     */
    public void runProgram() {

        // The root is cleared before the null check, so a null programName leaves an empty root. A
        // failed load also leaves the root cleared.
        clearProgram();

        if (programName != null) {
            try {
                // The named class needs an accessible no-argument constructor and must implement
                // CosmicProgram. A ClassCastException or an exception thrown by program.initialize
                // is not caught here.
                Class clazz = Class.forName(programName);
                CosmicProgram program = (CosmicProgram) clazz.newInstance();
                program.initialize(appEntity);
            } catch (InstantiationException ex) {
                Logger.getLogger(CosmicApplication.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(CosmicApplication.class.getName()).log(Level.SEVERE, null, ex);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(CosmicApplication.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * runProgram configures this application to load the named program.
     *
     * @param programName
     */
    public void runProgram(String programName) {
        setProgramName(programName);
        runProgram();
    }
    
    /**
     * The class name is recorded so that a later runProgram() builds a fresh instance of the same
     * class by reflection.
     */
    public void runProgram(CosmicProgram program ) {
        clearProgram();
        setProgramName(program.getClass().getName());
        program.initialize(appEntity);
    }

    /**
     * clearProgram contains the application specific operations to remove the
     * previous application.
     *
     */
    public void clearProgram() {
        // Only the children are removed. The root entity stays, so programs can be swapped under
        // the same root.
        appEntity.removeAllSubEntities();
        Environment.remove();
    }

    public Entity getAppEntity() {
        return appEntity;
    }

    public String getProgramName() {
        return programName;
    }

    public void setProgramName(String programName) {
        System.out.println("Set program name: " + programName);
        this.programName = programName;
    }

    public boolean isDeveloperToolsOnStart() {
        return developerToolsOnStart;
    }

    public void setDeveloperToolsOnStart(boolean devToolsOnStart) {
        System.out.println("Set DeveloperToolsOnStart: " + devToolsOnStart);
        this.developerToolsOnStart = devToolsOnStart;
    }

    public int getScreenHeightOnStart() {
        return screenHeightOnStart;
    }

    public void setScreenHeightOnStart(int screenHeightOnStart) {
        System.out.println(" Set screen height on start: " + screenHeightOnStart);
        this.screenHeightOnStart = screenHeightOnStart;
    }

    public int getScreenWidthOnStart() {
        return screenWidthOnStart;
    }

    public void setScreenWidthOnStart(int screenWidthOnStart) {
        System.out.println(" Set screen width on start: " + screenWidthOnStart);
        this.screenWidthOnStart = screenWidthOnStart;
    }

    public interface CosmicProgram {

        public void initialize(Entity applicationRoot);
    }
}
