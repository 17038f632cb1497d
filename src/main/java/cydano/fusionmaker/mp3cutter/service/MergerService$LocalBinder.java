package cydano.fusionmaker.mp3cutter.service;
