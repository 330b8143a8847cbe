package com.lorvirio.WakeUpAlarm.asteroids;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The asteroid game hosted by {@link AsteroidLauncher}. Asteroids drift across the screen and wrap
 * around its edges; the difficulty (0, 1, 2) sets how many there are and how fast they move. A tap
 * on an asteroid destroys it, and when none are left the launcher is finished, which dismisses the
 * alarm. Spawning, moving and hitting need no GL; only {@link #render()} draws.
 */
public class Game extends InputAdapter implements ApplicationListener {

    /** One asteroid: centre in screen coordinates (y down), velocity in pixels per second. */
    static class Asteroid {
        float x, y, vx, vy;
    }

    private final AsteroidLauncher launcher;
    private final int difficulty;
    final List<Asteroid> asteroids = new ArrayList<Asteroid>();
    private boolean spawned = false;
    private int width, height;
    float radius;
    private ShapeRenderer shapes;

    public Game(AsteroidLauncher launcher, int difficulty) {
        this.launcher = launcher;
        this.difficulty = difficulty;
    }

    @Override
    public void create() {
        Gdx.input.setInputProcessor(this);
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /** The first real size spawns the asteroids: 3, 5 or 8 of them at 1, 2 or 3 tenths of the screen per second. */
    @Override
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        if (spawned || width <= 0 || height <= 0) return;
        spawned = true;
        int size = Math.min(width, height);
        radius = size / 10f;
        float speed = size * (difficulty + 1) / 10f;
        int count = difficulty == 0 ? 3 : difficulty == 1 ? 5 : 8;
        for (int i = 0; i < count; i++) {
            Asteroid a = new Asteroid();
            a.x = MathUtils.random(radius, width - radius);
            a.y = MathUtils.random(radius, height - radius);
            float angle = MathUtils.random(MathUtils.PI2);
            a.vx = speed * MathUtils.cos(angle);
            a.vy = speed * MathUtils.sin(angle);
            asteroids.add(a);
        }
    }

    /** Moves every asteroid by delta seconds, wrapping around the screen edges. */
    void update(float delta) {
        for (Asteroid a : asteroids) {
            a.x = wrap(a.x + a.vx * delta, width);
            a.y = wrap(a.y + a.vy * delta, height);
        }
    }

    /** An asteroid that has fully left one edge comes back in at the opposite one. */
    private float wrap(float v, int max) {
        float span = max + 2 * radius;
        return ((v + radius) % span + span) % span - radius;
    }

    /** A tap destroys the topmost asteroid under it; destroying the last one finishes the launcher. */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        for (int i = asteroids.size() - 1; i >= 0; i--) {
            Asteroid a = asteroids.get(i);
            if ((a.x - screenX) * (a.x - screenX) + (a.y - screenY) * (a.y - screenY) <= radius * radius) {
                asteroids.remove(i);
                if (asteroids.isEmpty()) {
                    launcher.finish();
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void render() {
        update(Gdx.graphics.getDeltaTime());
        if (shapes == null) shapes = new ShapeRenderer();
        Gdx.gl.glClearColor(0, 0, 0.1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        shapes.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
        shapes.updateMatrices();
        shapes.begin(ShapeRenderer.ShapeType.Filled);
        shapes.setColor(0.6f, 0.5f, 0.4f, 1);
        for (Asteroid a : asteroids) {
            shapes.circle(a.x, height - a.y, radius);
        }
        shapes.end();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        if (shapes != null) shapes.dispose();
        shapes = null;
    }
}
