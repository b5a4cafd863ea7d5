/*
 * Test program that builds the 1A island variant, enables the environment entity, turns on FPS
 * printing, and sets a first-person main camera 20 units above the ground picked under (0, 0,
 * -10).
 */
package com.ci.pvl.tests;

import com.ci.pvl.EnvironmentBuilder;
import com.fentaria.Cosmic;
import com.fentaria.app.CosmicApplication;
import com.fentaria.cosmic.CameraBehavior;
import com.fentaria.cosmic.CameraBehaviorFirstPerson;
import com.fentaria.cosmic.Entity;
import com.fentaria.cosmic.Environment;
import com.fentaria.vecmath.Vector3f;

public class TreeTest implements CosmicApplication.CosmicProgram
{
    @Override
    public void initialize(Entity rootEntity)
    {
        EnvironmentBuilder.buildIsland1A();
        Environment.get().entity.setEnabled(true);
        Cosmic.printFPS = true;

        CameraBehaviorFirstPerson camereBehavior = Cosmic.createFirstPersonCameraBehavior();
        CameraBehavior.setMainCamera(camereBehavior);

        // The position lives in the shared scratch1 vector, so it stays valid only until the next
        // setScratch1 call.
        Vector3f pos = Cosmic.setScratch1(0, 0, -10);
        Environment.pick(pos);
        pos.y += 20;
        camereBehavior.setCameraPosition(pos);
    }

}
